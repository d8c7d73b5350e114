/*
 * Opens StrengthenDetailFragment for the word id and name passed by start, and titles the screen
 * from the same type value.
 */
package com.weltero.dict.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.weltero.dict.R;
import com.weltero.dict.base.SingleFragmentActivity;
import com.weltero.dict.fragment.StrengthenDetailFragment;

public class StrengthenDetailActivity extends SingleFragmentActivity {

	public static void start(Context context, String id, int type, String name) {
		context.startActivity(new Intent(context, StrengthenDetailActivity.class)
				.putExtra("type", type)
				.putExtra("id", id)
				.putExtra("name", name));
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		setTitleText(type == 1 ? "同义词群" : type == 2 ? "同根词" : "衍生词");
	}

	@Override
	public int getLayoutId() {
		return R.layout.base_activity_fragment_layout;
	}

	@Override
	protected int getBackIcon() {
		return R.mipmap.ic_back_blue;
	}

	/**
	 * Holds 1 until createFragment copies the intent's type, so setupViews shows the matching
	 * title only if createFragment has already run.
	 */
	private int type = 1;

	@Override
	protected Fragment createFragment() {
		String id = getIntent().getStringExtra("id");
		String name = getIntent().getStringExtra("name");
		// A missing type extra reads as 0, and the fragment receives type plus 20. For example,
		// type 2 gives 22 and the title for 2, while 0 falls through to the last title.
		type = getIntent().getIntExtra("type", 0);
		return StrengthenDetailFragment.newInstance(type + 20, id, name);
	}
}
