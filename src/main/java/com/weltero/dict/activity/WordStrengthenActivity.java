/*
 * Shows three word-list pages in a ViewPager with matching tabs. setupViews builds the adapter,
 * whose getItem makes WordListFragment pages 1 to 3, links the TabLayout to the pager, and posts a
 * pass that resizes each tab to its text width. Data loading is driven by setPrimaryItem: when the
 * visible page changes, that page's fragment loads right away, or marks itself pending if it has
 * no context yet. Leaving the screen plays the bottom-silent and close animations.
 */
package com.weltero.dict.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.weltero.dict.R;
import com.weltero.dict.base.SingleFragmentActivity;
import com.weltero.dict.fragment.WordListFragment;
import com.weltero.dict.util.CommonUtils;

import java.lang.reflect.Field;

public class WordStrengthenActivity extends SingleFragmentActivity {
    @Bind(R.id.tab_layout)
    TabLayout mTabLayout;
    @Bind(R.id.vp_word_list)
    ViewPager mViewPaper;

    /**
     * currentFragment and currentFragmentIndex record the last primary page; the starting value of
     * -1 makes the first setPrimaryItem call count as a change.
     */
    private FragmentPagerAdapter pagerAdapter;
    private Fragment currentFragment;
    private int currentFragmentIndex = -1;

    public void adjustTabWidths(final TabLayout tabLayout) {
        // adjusting tab width dinamically
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The first child of the TabLayout is taken as the strip holding one view per
                    // tab, and each tab's TextView is read from its private mTextView field by
                    // reflection.
                    LinearLayout slidingTabStrip = (LinearLayout) tabLayout.getChildAt(0);
                    int leftDip = 10;
                    int rightDip = 10;
                    int leftDps = CommonUtils.dp2px(leftDip, getResources());
                    int rightDps = CommonUtils.dp2px(rightDip, getResources());
                    for (int i = 0; i < slidingTabStrip.getChildCount(); i++) {
                        View tabView = slidingTabStrip.getChildAt(i);
                        Field textViewField = tabView.getClass().getDeclaredField("mTextView");
                        textViewField.setAccessible(true);
                        TextView mTextView = (TextView) textViewField.get(tabView);
                        // With the padding set to zero, the 10dp margins are the only space
                        // between tabs.
                        tabView.setPadding(0, 0, 0, 0);
                        int width = mTextView.getWidth();
                        if (width == 0) {
                            // measure(0, 0) passes unspecified specs, which gives the text's
                            // natural width when it has not been laid out yet.
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }
                        //设置tab左右间隔为10dp
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        // E.g. text 90 px wide gives a 90 px tab plus 10dp on each side.
                        params.width = width;
                        params.leftMargin = leftDps;
                        params.rightMargin = rightDps;
                        tabView.setLayoutParams(params);
                        tabView.invalidate();
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected int getBackIcon() {
        return R.mipmap.ic_down_back;
    }

    /**
     * Set by onPageSelected; setupViewPager uses it to pick the starting page, which is 0 on first
     * setup.
     */
    private int currentPageIndex = 0;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_bottom_silent, R.anim.activity_close);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        setupViewPager();
        // A limit of 2 around any of the three pages keeps all of them created, so swiping back
        // does not rebuild a list.
        mViewPaper.setOffscreenPageLimit(2);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_word_list_layout;
    }


    public void setupViewPager() {
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions 0, 1 and 2 create fragments for 1, 2 and 3, in the same order as the
                // titles.
                return WordListFragment.newInstance(position + 1);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
                // The fragment is removed through the activity's fragment manager, then its
                // field "mParentFragment" is set to null by reflection.
                getSupportFragmentManager().beginTransaction().remove((Fragment) object).commitAllowingStateLoss();
                try {
                    Field field = Fragment.class.getDeclaredField("mParentFragment");
                    field.setAccessible(true);
                    field.set(object, null);
                } catch (NoSuchFieldException e) {
                } catch (IllegalAccessException e) {
                }
            }

            @Override
            public int getCount() {
                // Must match the three titles in getPageTitle; any other position gets an empty title.
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                String title = "";
                switch (position) {
                    case 0:
                        title = "同义词群";
                        break;

                    case 1:
                        title = "同根词";
                        break;

                    case 2:
                        title = "衍生词";
                        break;
                }
                return title;
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                super.setPrimaryItem(container, position, object);
                // Work is done only when the primary page changes, because ViewPager calls this on
                // every populate pass; returning to page 1 after visiting page 0 still loads page
                // 1 again.
                if (object != null && (currentFragmentIndex != position || currentFragment == null)) {
                    currentFragmentIndex = position;
                    currentFragment = (Fragment) object;
                    if (currentFragment instanceof WordListFragment) {
                        // When getContext() is still null, loading is deferred through
                        // setLoadPending instead of calling loadData.
                        if (currentFragment.getContext() != null) {
                            ((WordListFragment) currentFragment).loadData();
                        } else {
                            ((WordListFragment) currentFragment).setLoadPending();
                        }
                    }
                }
            }
        };

        mTabLayout.setupWithViewPager(mViewPaper);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mViewPaper.setAdapter(pagerAdapter);
        mViewPaper.setCurrentItem(currentPageIndex);
        mViewPaper.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int value) {
            }
        });
        adjustTabWidths(mTabLayout);
    }


}
