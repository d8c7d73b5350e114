/*
 * Shows an image guide, one page per entry of GUIDE_RES, in a ViewPager, and offers login and
 * register buttons only on the last page. setupViews installs the inner adapter and registers the
 * fragment as page listener so that onPageSelected can toggle the button row. Both buttons clear
 * the first-run preference, open LoginActivity and finish the host activity.
 */
package com.weltero.dict.fragment;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.weltero.dict.R;
import com.weltero.dict.activity.LoginActivity;
import com.weltero.dict.base.BaseFragment;
import com.weltero.dict.common.Settings;

public class GuideFragment extends BaseFragment implements ViewPager.OnPageChangeListener{

    /**
     * Page images in display order; its length sets both the page count and which page counts as
     * last.
     */
    private static final int[] GUIDE_RES = new int[] {
            R.mipmap.guide_1,
            R.mipmap.guide_2,
            R.mipmap.guide_3
    };

    @Bind(R.id.view_pager)
    ViewPager mViewPager;

    @Bind(R.id.ll_button_layout)
    View mButtonLayout;

    private MyViewPagerAdapter mViewPagerAdapter;

    @OnClick(R.id.btn_login)
    void login(){
        Settings.setBoolean(getActivity(), "prefs_first_run", false); //设置为第一次注册后，无论是退出还是进入登入界面都不会再出现引导界面
        startActivity(new Intent(getActivity(), LoginActivity.class));
        // Finishing the host activity means back from the login screen does not return to the
        // guide.
        getActivity().finish();
    }
    @OnClick(R.id.btn_register)
    void register(){
        Settings.setBoolean(getActivity(), "prefs_first_run", false);//设置为第一次注册后，无论是退出还是进入登入界面都不会再出现引导界面
        // Differs from login only by the boolean extra named register set to true.
        startActivity(new Intent(getActivity(), LoginActivity.class).putExtra("register",true));
        getActivity().finish();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_guide_layout;
    }

    @Override
    protected void setupViews(LayoutInflater inflater, View view) {
        super.setupViews(inflater, view);
        mViewPagerAdapter = new MyViewPagerAdapter();
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // With three images only position 2 shows the buttons, and every other page sets them
        // GONE. Until the first page change, the row keeps the visibility the layout gives it.
        mButtonLayout.setVisibility(position == GUIDE_RES.length - 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public class MyViewPagerAdapter extends PagerAdapter{
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(GUIDE_RES[position]);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP); //设置剪切方式， CENTER_CROP 从中部剪切
            imageView.setLayoutParams(params);
            container.addView(imageView);
            return imageView;
        }

        /**
         * num of pages
         * @return num of pages
         */
        @Override
        public int getCount() {
            return GUIDE_RES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity check is enough because instantiateItem returns the page view as its
            // key.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // Takes out the view added in instantiateItem, so pages scrolled away do not pile up
            // in the pager.
            container.removeView(view);
        }
    }

}
