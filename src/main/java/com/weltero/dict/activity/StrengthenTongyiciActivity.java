/*
 * Hosts StrengthenTongyiciFragment in the shared layout with a back button, building it through
 * the fragment's newInstance with 23, "23" and fragment_strengthen_tongyici_layout.
 */
package com.weltero.dict.activity;

import android.support.v4.app.Fragment;

import com.weltero.dict.R;
import com.weltero.dict.base.BaseActivity;
import com.weltero.dict.fragment.StrengthenTongyiciFragment;

public class StrengthenTongyiciActivity extends BaseActivity {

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
		return StrengthenTongyiciFragment.newInstance(
				23, "23", R.layout.fragment_strengthen_tongyici_layout, new StrengthenTongyiciFragment());
	}
}
