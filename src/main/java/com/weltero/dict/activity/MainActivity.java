/*
 * Home screen with three swipeable pages: learn (MainFragment), strengthen (StrengthenFragment)
 * and me (MeFragment), kept in step with a row of radio tabs. Tab clicks move the pager through
 * clickTab, and page changes check the matching radio button in onPageSelected. Each time a
 * different page becomes primary, setPrimaryItem tells that fragment to reload. setupView sets up
 * the window first, so the adapter's fragments know whether to draw under the status bar.
 * Permission results are forwarded to the current primary fragment.
 */
package com.weltero.dict.activity;

import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Bind;
import butterknife.OnClick;

import com.weltero.dict.R;
import com.weltero.dict.base.BaseActivity;
import com.weltero.dict.base.BaseListFragment;
import com.weltero.dict.fragment.MainFragment;
import com.weltero.dict.fragment.MeFragment;
import com.weltero.dict.fragment.StrengthenFragment;
import com.weltero.dict.utils.StatusBarHeightUtil;

import java.lang.reflect.Field;

public class MainActivity extends BaseActivity {

    @Bind(R.id.vp_main)
    ViewPager mViewPaper;
    @Bind(R.id.rg_tab_group)
    RadioGroup mRadioGroup;

    private FragmentPagerAdapter mPagerAdapter;
    /**
     * Starts at -1, which matches no page, so the first setPrimaryItem call always triggers a
     * refresh.
     */
    private int mPrevPosition = -1;
    private Fragment mCurrentFragment;
    private int mPosition = 0;
    /**
     * Set only on KitKat and later. getItem reads it so each fragment can lay itself out under the
     * status bar.
     */
    private boolean mIsImmersiveStatusBar = false;
    private RadioButton[] mRadios;

    @Override
    public int getLayoutResource() {
        return R.layout.activity_main_layout;
    }

    /**
     * From Lollipop on, content is laid out behind a transparent status bar. On KitKat a
     * transparent view of status-bar height is added to the content. Earlier versions are left
     * unchanged, and the flag stays false.
     */
    private void initWindow() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            mIsImmersiveStatusBar = true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
            View statusBarView = new View(this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StatusBarHeightUtil.getStatusBarHeight(this));
            statusBarView.setLayoutParams(params);
            statusBarView.setBackgroundColor(Color.TRANSPARENT);
            contentView.addView(statusBarView);
            mIsImmersiveStatusBar = true;
        }
    }

    @OnClick({R.id.rb_tab_1, R.id.rb_tab_2, R.id.rb_tab_3})
    public void clickTab(View view) {
        int position = 0;
        // An id not listed here leaves position at 0.
        switch (view.getId()) {
            case R.id.rb_tab_1:
                position = 0;
                break;
            case R.id.rb_tab_2:
                position = 1;
                break;
            case R.id.rb_tab_3:
                position = 2;
                break;
        }
        // Tapping the tab already shown does nothing. Otherwise the pager moves, and
        // onPageSelected records the new position.
        if (mPosition != position) {
            mViewPaper.setCurrentItem(position);
        }

    }

    @Override
    protected void setupView() {
        super.setupView();
        // initWindow must come before setAdapter so the fragments made in getItem see the
        // immersive flag. mRadios is filled right after, before any onPageSelected call can index
        // it.
        initWindow();
        setAdapter();
        mRadios = new RadioButton[3];
        mRadios[0] = (RadioButton) findViewById(R.id.rb_tab_1);
        mRadios[1] = (RadioButton) findViewById(R.id.rb_tab_2);
        mRadios[2] = (RadioButton) findViewById(R.id.rb_tab_3);
        // A limit of 2 with three pages keeps every page attached once it has been created.
        mViewPaper.setOffscreenPageLimit(2);
    }

    public void setAdapter() {
        mPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                // Positions 0 to 2 match the tab order. getCount caps the position at 2, so the
                // null default is not reached.
                Fragment fragment = null;
                switch (position) {
                    case 0:
                        fragment = new MainFragment();
                        if (mIsImmersiveStatusBar) {
                            ((MainFragment) fragment).setImmersiveStatusBar();
                        }
                        break;
                    case 1:
                        fragment = StrengthenFragment.newInstance(2, "2", R.layout.fragment_strengthen_layout, new StrengthenFragment());
                        if (mIsImmersiveStatusBar && fragment instanceof StrengthenFragment) {
                            ((StrengthenFragment) fragment).setImmersiveStatusBar();
                        }
                        break;
                    case 2:
                        fragment = new MeFragment();
                        if (mIsImmersiveStatusBar) {
                            ((MeFragment) fragment).setImmersiveStatusBar();
                        }
                        break;
                }
                return fragment;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.main_tab_learn : (position == 1 ? R.string.main_tab_strengthen : R.string.main_tab_me));
            }


            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                super.setPrimaryItem(container, position, object);
                // ViewPager calls this repeatedly for the same page, so the refresh runs only when
                // the primary position changes or no fragment is recorded yet. Swiping from 0 to 1
                // refreshes page 1 once.
                if (object != null && (mPrevPosition != position || mCurrentFragment == null)) {
                    mPrevPosition = position;
                    mCurrentFragment = (Fragment) object;
                    if (mCurrentFragment != null) {
                        // Any exception from a fragment refresh is printed and swallowed, so it
                        // does not stop the page switch.
                        try {
                            if (mCurrentFragment instanceof BaseListFragment) {
                                ((BaseListFragment) mCurrentFragment).loadData(false, false);
                            } else if (mCurrentFragment instanceof MeFragment) {
                                ((MeFragment) mCurrentFragment).refresh();
                            } else if (mCurrentFragment instanceof MainFragment) {
                                ((MainFragment) mCurrentFragment).refreshLearnProgress();
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }
            }


            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
                FragmentManager fragmentManager = getSupportFragmentManager();
                // Besides the adapter's detach, the fragment is removed from the manager;
                // commitAllowingStateLoss lets this run after the state is saved.
                fragmentManager.beginTransaction().remove((Fragment) object).commitAllowingStateLoss();
                try {
                    // Reflection clears the support Fragment's mParentFragment field. If the field
                    // does not exist, the failure is ignored.
                    Field mParentFragment = Fragment.class.getDeclaredField("mParentFragment");
                    mParentFragment.setAccessible(true);
                    mParentFragment.set(object, null);
                } catch (NoSuchFieldException noSuchFieldException) {

                } catch (IllegalAccessException illegalAccessException) {

                }
            }
        };
        mViewPaper.setAdapter(mPagerAdapter);
        // The listener is added after this initial selection, so it does not react to it.
        mViewPaper.setCurrentItem(mPosition);
        mViewPaper.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps mPosition for clickTab and checks the tab that matches a swiped-to page.
                mPosition = position;
                mRadios[position].setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the primary page gets the result. Before the first setPrimaryItem call nothing is
        // forwarded.
        if (mCurrentFragment != null) {
            mCurrentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
