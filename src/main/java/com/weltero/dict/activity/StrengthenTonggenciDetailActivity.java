/*
 * Hosts StrengthenTonggenciDetailFragment in the shared layout with a back button, building it
 * through the fragment's newInstance with 22, "22" and
 * fragment_strengthen_tonggenci_detail_layout.
 */
package com.weltero.dict.activity;

import android.support.v4.app.Fragment;

import com.weltero.dict.R;
import com.weltero.dict.base.BaseActivity;
import com.weltero.dict.fragment.StrengthenTonggenciDetailFragment;

public class StrengthenTonggenciDetailActivity extends BaseActivity {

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
		return StrengthenTonggenciDetailFragment.newInstance(
				22, "22", R.layout.fragment_strengthen_tonggenci_detail_layout, new StrengthenTonggenciDetailFragment());
	}
}
