/*
 * Configures the shared list for type 3. The title starts with a zero count, which the base
 * replaces once the word-count request answers.
 */
package com.weltero.dict.fragment;

import com.weltero.dict.activity.StrengthenYanshengciDetailActivity;

public class StrengthenYanshengciFragment extends StrengthenListBaseFragment {

    @Override
    protected void init() {
        mType = 3;
        mTitle.setText("已学习单词中，0个单词有衍生词汇需掌握");
    }


    @Override
    protected void setItemClickActivity() {
        mActivityClass = StrengthenYanshengciDetailActivity.class;
    }

}
