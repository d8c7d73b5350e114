/*
 * About screen whose logo works as a hidden switch: ten taps turn on a saved debug flag, and once
 * it is on, each tap opens DebugActivity.
 */
package com.weltero.dict.activity;

import android.content.Intent;
import android.widget.Toast;

import butterknife.OnClick;

import com.weltero.dict.R;
import com.weltero.dict.base.BaseActivity;
import com.weltero.dict.common.Settings;

public class AboutActivity extends BaseActivity {

	private boolean mOpenDebug;
	/**
	 * Counts the taps left. Taps 1 to 5 are silent, tap 6 leaves 4 and shows a hint, and tap 10
	 * reaches 0 and enables debug. The count starts again at 10 with each new activity instance.
	 */
	private int mClickTime = 10;



	@Override protected void setupView() {
		super.setupView();
		mOpenDebug = Settings.getBoolean(this, "pref_enable_debug", false);
	}

	@Override
	public int getLayoutResource() {
		return R.layout.activity_about_layout;
	}

	@Override protected int getLeftButtonResId() {
		return R.mipmap.ic_back;
	}



	@OnClick(R.id.iv_logo)void openDebug() {
		if (mOpenDebug) {
			startActivity(new Intent(this, DebugActivity.class));
		}
		else {
			if (mClickTime > 0) {
				mClickTime--;
				if (mClickTime == 0) {
					Toast.makeText(this, "调试功能已开启", Toast.LENGTH_SHORT).show();
					Settings.setBoolean(this, "pref_enable_debug", true);
					mOpenDebug = true;
				}
				else if (mClickTime < 5) {
					Toast.makeText(this, "还需要点击" + mClickTime + "次即可开启调试功能", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
