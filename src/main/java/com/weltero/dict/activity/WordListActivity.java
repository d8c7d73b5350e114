/*
 * Shows the learner's words for one level in four tabs, each page a WordListFragment built from a
 * 1-based page number and the level from the intent. The adapter tracks the visible page in
 * mCurrentFragment. The settings button reads the show mode from that page, then applies the
 * chosen mode to every WordListFragment and saves it. Fragments call addList to toggle words in
 * mNeverSeeList, which goes to LearnPresenter.saveProgress when the activity is destroyed.
 */
package com.weltero.dict.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import butterknife.Bind;

import com.weltero.dict.R;
import com.weltero.dict.base.BaseActivity;
import com.weltero.dict.base.IBaseView;
import com.weltero.dict.common.Settings;
import com.weltero.dict.fragment.WordListFragment;
import com.weltero.dict.model.Word;
import com.weltero.dict.presenter.LearnPresenter;
import com.weltero.dict.widgets.WordListSettingDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class WordListActivity extends BaseActivity implements IBaseView<List<Word>> {

	@Bind(R.id.tab_layout) TabLayout mTabLayout;
	@Bind(R.id.vp_word_list) ViewPager mViewPaper;
	private FragmentPagerAdapter mPagerAdapter;
	/**
	 * -1 matches no real page, so the first setPrimaryItem call always records its page.
	 */
	private int mPrevPosition = -1;
	private Fragment mCurrentFragment;
	private int mPosition = 0;
	private int mLevel;
	private List<Word> mNeverSeeList;
	private LearnPresenter mPresenter;

	@Override
	public int getLayoutResource() {
		return R.layout.activity_word_list_layout;
	}

	@Override
	protected void setupView() {
		super.setupView();
		mPresenter = new LearnPresenter(this);
		// The intent has to be read before setAdapter, because setAdapter uses mPosition for the
		// starting tab.
		mLevel = getIntent().getIntExtra("level", 0);
		mPosition = getIntent().getIntExtra("position", 0);
		setAdapter();
		// With 4 pages and a limit of 3 on each side, every page stays alive once created.
		mViewPaper.setOffscreenPageLimit(3);
	}

	@Override
	protected int getLeftButtonResId() {
		return R.mipmap.ic_back;
	}

	@Override
	protected int getRightButtonResId() {
		return R.mipmap.ic_settings;
	}

	public void setAdapter() {
		mPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Page numbers are 1-based, so tab 0 becomes 1 and the last tab becomes 4.
				return WordListFragment.newInstance(position + 1, mLevel);
			}

			@Override
			public int getCount() {
				return 4;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				String position_title = "";
				switch (position) {
					case 0:
						position_title = "待学习";
						break;
					case 1:
						position_title = "学习中";
						break;
					case 2:
						position_title = "已掌握";
						break;
					default:
						// Any position past 2 gets the last title; with getCount at 4 that is only
						// position 3.
						position_title = "不再出现";
						break;
				}
				return position_title;
			}

			@Override
			public void setPrimaryItem(ViewGroup container, int position, Object object) {
				super.setPrimaryItem(container, position, object);
				// ViewPager calls this often, so the code acts only when the page changes or no
				// current fragment is known yet.
				if (object != null && (mPrevPosition != position || mCurrentFragment == null)) {
					mPrevPosition = position;
					mCurrentFragment = (Fragment) object;
					if (mCurrentFragment instanceof WordListFragment) {
						// A fragment not yet attached has no context, so it is asked to delay its
						// request instead of refreshing its title now.
						if (mCurrentFragment.getContext() != null) {
							((WordListFragment) mCurrentFragment).refreshTitle();
						} else {
							((WordListFragment) mCurrentFragment).setRequestDelay();
						}
					}
				}
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				super.destroyItem(container, position, object);
				// Removes the fragment from the manager as well, so it is built again through
				// getItem when its page returns.
				getSupportFragmentManager().beginTransaction().remove((Fragment) object).commitAllowingStateLoss();
				try {
					// Clears the private mParentFragment field by reflection; if the field is
					// missing or not accessible, the error is ignored.
					Field field = Fragment.class.getDeclaredField("mParentFragment");
					field.setAccessible(true);
					field.set(object, null);
				} catch (NoSuchFieldException e) {
				} catch (IllegalAccessException e) {
				}
			}
		};
		mTabLayout.setupWithViewPager(mViewPaper);
		mTabLayout.setTabMode(TabLayout.MODE_FIXED);
		mViewPaper.setAdapter(mPagerAdapter);
		// Opens on the tab given by the intent's "position", or the first tab by default.
		mViewPaper.setCurrentItem(mPosition);
		mViewPaper.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Keeps mPosition on the selected tab; only setCurrentItem reads it, earlier in
				// this method.
				mPosition = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	protected void clickRightButton() {
		// Preselects the dialog with the show mode of the page currently on screen.
		int select = ((WordListFragment) mCurrentFragment).getShowMode();
		WordListSettingDialog dialog = new WordListSettingDialog.Builder(this)
				.setTitle("设置遮挡部分")
				.setSelect(select)
				.setNegativeButton("提交")
				.setPositiveButton("取消")
				.setMultiChoiceClickListener(new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// Applies the mode to every WordListFragment the manager holds, not just
						// the visible one, so pages kept offscreen match as well.
						for (Fragment fragment : getSupportFragmentManager().getFragments()) {
							if (fragment instanceof WordListFragment) {
								((WordListFragment) fragment).setShowMode(which);
							}
						}
						// Saves the choice so later screens can start with the same mode.
						Settings.setInt(WordListActivity.this, "prefs_show_never_see_mode", which);
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	// Toggles the word in the list whose progress is saved on destroy
	public void addList(Word word) {
		if (mNeverSeeList == null) {
			mNeverSeeList = new ArrayList<>();
		}
		// Membership uses the list's contains, which relies on Word's equals, so selecting the
		// same word twice cancels it out.
		if (mNeverSeeList.contains(word)) {
			mNeverSeeList.remove(word);
		} else {
			mNeverSeeList.add(word);
		}
	}

	@Override
	public Activity getContext() {
		return this;
	}

	@Override
	public void onRequestSuccess(List<Word> words) {

	}

	@Override
	public void onRequestNoData(String message) {

	}

	@Override
	public void onRequestError(String error_message) {

	}

	@Override
	protected void onDestroy() {
		//保存单词
		if (mNeverSeeList != null && mNeverSeeList.size() > 0) {
			mPresenter.saveProgress(mNeverSeeList);
		}
		super.onDestroy();
	}
}
