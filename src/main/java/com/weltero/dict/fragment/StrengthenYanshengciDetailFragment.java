/*
 * Supplies type 3 to the shared detail base through its setType hook.
 */
package com.weltero.dict.fragment;

public class StrengthenYanshengciDetailFragment extends StrengthenDetailBaseFragment {

    @Override
    protected void setType() {
        mType = 3;
    }
}
