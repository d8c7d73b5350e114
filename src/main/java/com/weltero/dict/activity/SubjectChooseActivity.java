/*
 * Hosts SubjectChooseFragment in the shared layout and styles the toolbar by the intent's "first"
 * flag: hidden when true or absent, white otherwise. The toolbar title is always kept empty.
 */
package com.weltero.dict.activity;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;

import com.weltero.dict.R;
import com.weltero.dict.base.BaseActivity;
import com.weltero.dict.fragment.SubjectChooseFragment;

public class SubjectChooseActivity extends BaseActivity {

	@Override
	protected void setupView() {
		super.setupView();
		boolean isFirst = getIntent().getBooleanExtra("first", true);
		if (isFirst) {
			// INVISIBLE hides the toolbar but keeps its space in the layout.
			mToolbar.setVisibility(View.INVISIBLE);
		} else {
			mToolbar.setBackgroundColor(Color.WHITE);
		}
	}

	@Override
	protected void setTitleText(CharSequence title) {
		// Ignores the given title, so any call through setTitleText leaves the toolbar title
		// blank.
		mToolbar.setTitle("");
	}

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
		return SubjectChooseFragment.newInstance(1, "1",
				R.layout.fragment_subject_choose_layout, new SubjectChooseFragment());
	}
}
