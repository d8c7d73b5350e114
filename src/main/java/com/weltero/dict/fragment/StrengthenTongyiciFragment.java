/*
 * Configures the shared list for type 1. init sets the type and a title naming the current
 * subject, and item clicks open StrengthenTongyiciDetailActivity.
 */
package com.weltero.dict.fragment;

import com.weltero.dict.activity.StrengthenTongyiciDetailActivity;

public class StrengthenTongyiciFragment extends StrengthenListBaseFragment {

    @Override
    protected void init() {
        mType = 1;
        mTitle.setText("仅显示" + mCatName + "科目需要的意群拓词，切换其它科目时词汇会有所不同");
    }

    @Override
    protected void setItemClickActivity() {
        mActivityClass = StrengthenTongyiciDetailActivity.class;
    }
}
