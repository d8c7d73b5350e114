/*
 * Configures the shared list for type 2. init sets the type and a title naming the current
 * subject, and item clicks open StrengthenTonggenciDetailActivity.
 */
package com.weltero.dict.fragment;

import com.weltero.dict.activity.StrengthenTonggenciDetailActivity;

public class StrengthenTonggenciFragment extends StrengthenListBaseFragment {

    @Override
    protected void init() {
        mType = 2;
        mTitle.setText("仅显示" + mCatName + "科目需要的同根词，切换其它科目时词汇会有所不同");
    }

    @Override
    protected void setItemClickActivity() {
        mActivityClass = StrengthenTonggenciDetailActivity.class;
    }
}
