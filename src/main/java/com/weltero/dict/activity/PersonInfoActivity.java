/*
 * Shows an AccountSettingFragment inside the shared single-fragment layout with the downward back
 * icon, and on finish replaces the default exit transition with the bottom-silent and close
 * animations.
 */
package com.weltero.dict.activity;

import android.support.v4.app.Fragment;

import com.weltero.dict.R;
import com.weltero.dict.base.SingleFragmentActivity;
import com.weltero.dict.fragment.AccountSettingFragment;

public class PersonInfoActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new AccountSettingFragment();
	}

	@Override
	protected int getBackIcon() {
		return R.mipmap.ic_down_back;
	}


	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_bottom_silent, R.anim.activity_close);
	}

	@Override
	public int getLayoutId() {
		return R.layout.base_activity_fragment_layout;
	}
}
