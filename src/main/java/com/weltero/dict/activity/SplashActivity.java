/*
 * Shows SplashFragment full screen with no title bar, and closes itself when an activity it
 * started returns result code 200. ReplaceFragmentRunnable swaps the fragment in
 * R.id.fragment_container for a new instance of a given class, can remove a second fragment in the
 * same transaction, and can be posted to run later because it holds the activity only weakly.
 */
package com.weltero.dict.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.weltero.dict.R;
import com.weltero.dict.base.BaseActivity;
import com.weltero.dict.fragment.SplashFragment;

import java.lang.ref.WeakReference;

public class SplashActivity extends BaseActivity {

	@Override
	protected Fragment createFragment() {
		return new SplashFragment();
	}

	@Override
	public int getLayoutResource() {
		// requestWindowFeature has to run before any content view is added, so these window
		// settings are applied while the layout is being requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		return R.layout.activity_splash_layout;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code leaves the splash screen open.
		if (resultCode == 200) {
			finish();
		}
	}

	public static final class ReplaceFragmentRunnable implements Runnable {
		/**
		 * Held weakly so a pending runnable does not keep a finished activity in memory.
		 */
		private final WeakReference<FragmentActivity> mActivityRef;
		private final Fragment mFragmentToRemove;
		private final Class<?> mFragmentClass;
		private final Bundle mArguments;

		public ReplaceFragmentRunnable(FragmentActivity activity, Class<?> fragmentClass, Fragment fragmentToRemove) {
			this(activity, fragmentClass, fragmentToRemove, null);
		}

		ReplaceFragmentRunnable(FragmentActivity activity, Class<?> fragmentClass, Fragment fragmentToRemove, Bundle arguments) {
			mActivityRef = new WeakReference<FragmentActivity>(activity);
			mFragmentClass = fragmentClass;
			mFragmentToRemove = fragmentToRemove;
			mArguments = arguments;
		}

		@Override
		public void run() {
			Fragment fragment = null;
			try {
				// The class needs a public no-argument constructor; any failure is swallowed and
				// fragment stays null.
				fragment = (Fragment) mFragmentClass.newInstance();
				if (mArguments != null) {
					fragment.setArguments(mArguments);
				}
			} catch (Exception e) {
			}
			// The activity may have been destroyed in the meantime.
			try {
				// If the activity has been collected, get() returns null and the resulting
				// exception is caught and printed, so nothing is replaced.
				FragmentTransaction trans = mActivityRef.get().getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
				trans.replace(R.id.fragment_container, fragment);
				if (mFragmentToRemove != null) {
					trans.remove(mFragmentToRemove);
				}
				// commitAllowingStateLoss lets the swap go through even after the activity has
				// saved its state, when commit would throw.
				trans.commitAllowingStateLoss();
			} catch (Exception ignore) {
				ignore.printStackTrace();
			}
		}
	}
}
