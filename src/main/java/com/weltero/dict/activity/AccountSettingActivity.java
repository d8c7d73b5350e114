/*
 * Hosts AccountSettingFragment in the shared fragment layout, with a back icon and a "保存" right
 * button.
 */
package com.weltero.dict.activity;

import android.support.v4.app.Fragment;

import com.weltero.dict.R;
import com.weltero.dict.base.BaseActivity;
import com.weltero.dict.fragment.AccountSettingFragment;

public class AccountSettingActivity extends BaseActivity {


	@Override public int getLayoutResource() {
		return R.layout.base_activity_fragment_layout;
	}

	@Override protected int getLeftButtonResId() {
		return R.mipmap.ic_back;
	}

	@Override protected Fragment createFragment() {
		return new AccountSettingFragment();
	}

	@Override protected CharSequence getRightButtonText() {
		return "保存";
	}

	@Override protected void clickRightButton() {
		// Because of the type check, the save button does nothing unless the hosted fragment is an
		// AccountSettingFragment.
		if (mFragment instanceof AccountSettingFragment) {
			((AccountSettingFragment) mFragment).save();
		}
	}
}
