/*
 * Hosts StrengthenTongyiciDetailFragment in the shared layout with a back button, building it
 * through the fragment's newInstance with 24, "24" and fragment_strengthen_tongyici_detail_layout.
 */
package com.weltero.dict.activity;

import android.support.v4.app.Fragment;

import com.weltero.dict.R;
import com.weltero.dict.base.BaseActivity;
import com.weltero.dict.fragment.StrengthenTongyiciDetailFragment;

public class StrengthenTongyiciDetailActivity extends BaseActivity {

	@Override
	protected int getLeftButtonResId() {
		return R.mipmap.ic_back;
	}

	@Override
	public int getLayoutResource() {
		return R.layout.base_activity_fragment_layout;
	}

	@Override
	protected Fragment createFragment() {
		return StrengthenTongyiciDetailFragment.newInstance(
				24, "24", R.layout.fragment_strengthen_tongyici_detail_layout, new StrengthenTongyiciDetailFragment());
	}
}
