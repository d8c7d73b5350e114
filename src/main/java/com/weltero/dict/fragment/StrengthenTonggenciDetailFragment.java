/*
 * Supplies type 2 to the shared detail base through its setType hook.
 */
package com.weltero.dict.fragment;

public class StrengthenTonggenciDetailFragment extends StrengthenDetailBaseFragment {

    @Override
    protected void setType() {
        mType = 2;
    }
}
