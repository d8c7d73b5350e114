/*
 * Strengthen home page: a list of banners above three images, each of which starts one strengthen
 * activity. requestData asks the presenter for banners of BANNER_TYPE in the user's category. The
 * loader reads the Banner provider with the same type and category filter, ordered by
 * display_order, and fills the list through StrengthenBannerAdapter. Tapping a banner opens its
 * url in BannerActivity, and an empty result shows the no-data state.
 */
package com.weltero.dict.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import com.weltero.dict.R;
import com.weltero.dict.activity.BannerActivity;
import com.weltero.dict.activity.StrengthenTonggenciActivity;
import com.weltero.dict.activity.StrengthenTongyiciActivity;
import com.weltero.dict.activity.StrengthenYanshengciActivity;
import com.weltero.dict.adapter.StrengthenBannerAdapter;
import com.weltero.dict.base.BaseCursorListFragment;
import com.weltero.dict.base.RecyclerViewCursorAdapter;
import com.weltero.dict.model.Banner;
import com.weltero.dict.presenter.StrengthenPresenter;
import com.weltero.dict.provider.ProviderContract;
import com.weltero.dict.utils.StatusBarHeightUtil;
import com.weltero.dict.widgets.EmptyView;

import java.util.List;

/**
 * 强化页fragment
 */
public class StrengthenFragment extends BaseCursorListFragment<List<Banner>, StrengthenPresenter> {

    @Bind(R.id.empty_view)
    EmptyView emptyView;

    @Bind(R.id.tong_yi_ci)
    ImageView tongYiCi;
    @Bind(R.id.tong_gen_ci)
    ImageView tongGenCi;
    @Bind(R.id.yan_sheng_ci)
    ImageView yanShengCi;
    @Bind(R.id.ll_head_layout)
    View mTopView;
    /**
     * Category read once in setupViews and used by the loader query.
     */
    private int mCatId;
    /**
     * Set through setImmersiveStatusBar; it only has an effect if it is set before setupViews
     * runs.
     */
    private boolean mIsImmersiveStatusBar;
    public static final Integer BANNER_TYPE = 2;

    public void setImmersiveStatusBar() {
        mIsImmersiveStatusBar = true;
    }

    @Override
    protected void setupViews(LayoutInflater inflater, View view) {
        super.setupViews(inflater, view);
        mCatId = mPresenter.getCatId();
        if (mIsImmersiveStatusBar) {
            // Pushes the header below the status bar when the content is drawn under it.
            mTopView.setPadding(0, StatusBarHeightUtil.getStatusBarHeight(mContext), 0, 0);
        }
    }

    @Override
    public void onRequestNoData(String message) {
        closeRefresh();
        // The empty state appears only if nothing is loaded locally either, so existing banners
        // stay visible.
        int count = mCursor.getCount();
        if (count == 0) {
            emptyView.setState(EmptyView.State.NO_DATA, "无数据");
        }
    }

    @Override
    protected StrengthenPresenter createPresenter() {
        return new StrengthenPresenter(this);
    }

    @Override
    protected RecyclerViewCursorAdapter createCursorAdapter() {
        mCursorAdapter = new StrengthenBannerAdapter(mContext, mCursor);
        return mCursorAdapter;
    }

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        // Both values are bound as strings; for example, category 3 gives type=2 and cat_id=3.
        return new CursorLoader(getActivity(), ProviderContract.Banner.CONTENT_URI, null,
                "type=? and cat_id=?",
                new String[]{String.valueOf(BANNER_TYPE), String.valueOf(mCatId)}, "display_order ASC ");
    }

    @Override
    protected void itemClicked(Cursor cursor) {
        String url = cursor.getString(cursor.getColumnIndex("url"));
        Intent intent = new Intent(mContext, BannerActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    protected void createView(LayoutInflater inflater, View contentView) {
        mRequestAuto = false;
    }

    @OnClick(R.id.tong_yi_ci)
    public void gototongyici() {
        startActivity(new Intent(mContext, StrengthenTongyiciActivity.class));
    }

    @OnClick(R.id.tong_gen_ci)
    public void gototonggenci() {
        startActivity(new Intent(mContext, StrengthenTonggenciActivity.class));
    }

    @OnClick(R.id.yan_sheng_ci)
    public void gotoyanshengci() {
        startActivity(new Intent(mContext, StrengthenYanshengciActivity.class));
    }

    @Override
    protected void requestData() {
        // Reads the category from the presenter again instead of using the mCatId cached in
        // setupViews.
        Integer catid = mPresenter.getCatId();
        mPresenter.getBanners(catid, BANNER_TYPE);
    }

    @Override
    protected void setEmptyDataView() {
        setEmptyView(EmptyView.State.NO_DATA, false);
    }

    @Override
    protected boolean resolveData(List<Banner> banner) {
        return false;
    }


    @Override
    protected void loadFinish(Cursor cursor) {
        super.loadFinish(cursor);
        if (cursor != null) {
            int count = cursor.getCount();
            // Covers the case where the provider holds no banners for this type and category.
            if (count == 0) {
                emptyView.setState(EmptyView.State.NO_DATA, "无数据");
            }
        }
    }
}
