/*
 * Fragment base that creates an optional presenter and inflates a layout chosen from arguments or
 * a subclass hook. onCreate creates the presenter, keeps the host activity and resolves
 * mLayoutResId; onCreateView inflates that layout, binds ButterKnife fields and calls setupViews;
 * onDestroy detaches the presenter and drops it.
 */
package com.weltero.dict.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

public class BaseFragment<V extends BasePresenter> extends Fragment implements View.OnClickListener {
    public static final String TAG = "Lib.Fragment";
    public static final String ARG_LAYOUT_RES_ID = "layoutResId";

    protected V mPresenter;

    protected int mLayoutResId;

    protected FragmentActivity mContext;

    /**
     * 创建presenter对象
     *
     * @return V对象
     */
    protected V createPresenter() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
        mContext = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            mLayoutResId = bundle.getInt(ARG_LAYOUT_RES_ID);
        }
        // An argument of 0 or a missing bundle falls back to getLayoutResId, so a non-zero
        // argument overrides the subclass's layout.
        if (mLayoutResId == 0) {
            mLayoutResId = getLayoutResId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        // Without a container no view is inflated, null is returned and setupViews is not called.
        if (container != null) {
            view = inflater.inflate(mLayoutResId, container, false);
            ButterKnife.bind(this, view);
            setupViews(inflater, view);
        }
        return view;
    }

    protected void setupViews(LayoutInflater inflater, View view) {

    }


    protected int getLayoutResId() {
        return 0;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detachView();
            mPresenter = null;
        }
    }

    /**
     * Returns the activity captured in onCreate, so it is null before onCreate runs.
     */
    @Override
    public Activity getContext() {
        return mContext;
    }

}
