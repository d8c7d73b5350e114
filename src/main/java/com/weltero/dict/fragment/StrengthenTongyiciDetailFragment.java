/*
 * Supplies type 1 to the shared detail base through its setType hook.
 */
package com.weltero.dict.fragment;

public class StrengthenTongyiciDetailFragment extends StrengthenDetailBaseFragment {

    @Override
    protected void setType() {
        mType = 1;
    }
}
