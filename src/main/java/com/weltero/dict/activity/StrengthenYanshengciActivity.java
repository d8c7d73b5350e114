/*
 * Hosts StrengthenYanshengciFragment in the shared layout with a back button, building it through
 * the fragment's newInstance with 25, "25" and fragment_strengthen_yanshengci_layout.
 */
package com.weltero.dict.activity;

import android.support.v4.app.Fragment;

import com.weltero.dict.R;
import com.weltero.dict.base.BaseActivity;
import com.weltero.dict.fragment.StrengthenYanshengciFragment;

public class StrengthenYanshengciActivity extends BaseActivity {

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
		return StrengthenYanshengciFragment.newInstance(
				25, "25", R.layout.fragment_strengthen_yanshengci_layout, new StrengthenYanshengciFragment());
	}
}
