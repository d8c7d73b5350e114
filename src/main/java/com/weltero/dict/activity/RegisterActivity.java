/*
 * Hosts RegisterFragment in the shared single-fragment layout, with a back icon as the left
 * toolbar button.
 */
package com.weltero.dict.activity;

import android.support.v4.app.Fragment;

import com.weltero.dict.R;
import com.weltero.dict.base.BaseActivity;
import com.weltero.dict.fragment.RegisterFragment;

public class RegisterActivity extends BaseActivity {


	@Override
	public int getLayoutResource() {
		return R.layout.base_activity_fragment_layout;
	}

	@Override
	protected int getLeftButtonResId() {
		return R.mipmap.ic_back;
	}

	@Override
	protected Fragment createFragment() {
		return new RegisterFragment();
	}
}
