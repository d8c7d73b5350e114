/*
 * Runs an image picker: createFragment reads the options from the launching intent and hands them
 * to MultiImageSelectorFragment in an argument bundle, and the fragment reports picks back through
 * the Callback methods. mResultList holds the chosen paths. In multi mode picks add or remove
 * entries and refresh the toolbar's first menu item. A single pick, a camera shot or the right
 * button returns the list under EXTRA_RESULT with RESULT_OK and finishes, while the left button
 * finishes with RESULT_CANCELED.
 */
package com.weltero.dict.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MenuItem;

import com.weltero.dict.R;
import com.weltero.dict.base.BaseActivity;
import com.weltero.dict.fragment.MultiImageSelectorFragment;

import java.io.File;
import java.util.ArrayList;

public class MultiImageSelectorActivity
		extends BaseActivity implements MultiImageSelectorFragment.Callback {

	public static final String CENTER_TITLE = "center_title";
	public static final String RIGHT_TEXT_OR_BUTTON = "right_text_or_button";

	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTI = 1;

	private int mDefaultCount;
	private int mChooseMode;
	private String mTitle;
	private boolean mIsRight;

	/** 最大图片选择次数，int类型，默认9 */
	public static final String EXTRA_SELECT_COUNT = "max_select_count";

	/** 是否显示相机，boolean类型，默认显示 */
	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	/** 图片选择模式，整形,默认多选 */
	public static final String EXTRA_SELECT_MODE = "select_count_mode";

	/** 返回到Activity的图片列表key，ArrayList<String>类型 */
	public static final String EXTRA_RESULT = "select_result";

	/** 默认选择的数据集 */
	public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
	private ArrayList<String> mResultList = new ArrayList<String>();


	@Override
	protected Fragment createFragment() {
		Intent intent = getIntent();
		// Defaults when the intent omits a value: up to 9 images, multi mode, no right text
		// button, and the camera shown.
		mDefaultCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
		mChooseMode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
		mTitle = intent.getStringExtra(CENTER_TITLE);
		mIsRight = intent.getBooleanExtra(RIGHT_TEXT_OR_BUTTON, false);
		boolean isShow = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);

		String model = Build.MODEL;
		// The camera entry is turned off on one specific device model, overriding whatever
		// EXTRA_SHOW_CAMERA asked for.
		if (!TextUtils.isEmpty(model) && TextUtils.equals("SM-N9008", model))
			isShow = false;
		// A preselected list is taken only in multi mode; in single mode mResultList starts empty,
		// so a single pick returns just that one path.
		if (mChooseMode == MODE_MULTI && intent.hasExtra(EXTRA_DEFAULT_SELECTED_LIST))
			mResultList = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);

		Bundle bundle = new Bundle();
		bundle.putInt(EXTRA_SELECT_COUNT, mDefaultCount);
		bundle.putInt(EXTRA_SELECT_MODE, mChooseMode);
		bundle.putBoolean(EXTRA_SHOW_CAMERA, isShow);
		// The same list object goes to the fragment under the key "default_result", not under
		// EXTRA_DEFAULT_SELECTED_LIST.
		bundle.putStringArrayList("default_result", mResultList);
		MultiImageSelectorFragment fragment = new MultiImageSelectorFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int getLayoutResource() {
		return R.layout.base_activity_fragment_layout;
	}

	@Override
	protected void clickLeftButton() {
		//取消
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onSingleImageSelected(String path) {
		Intent data = new Intent();
		// The picked path is appended to whatever mResultList already holds before the whole list
		// is returned.
		mResultList.add(path);
		data.putStringArrayListExtra(EXTRA_RESULT, mResultList);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void setupView() {
		if (!TextUtils.isEmpty(mTitle))
			setTitleText(mTitle);
	}

	@Override
	protected int getLeftButtonResId() {
		return R.mipmap.ic_back;
	}

	@Override
	protected CharSequence getRightButtonText() {
		// Returns null unless the intent set RIGHT_TEXT_OR_BUTTON to true.
		return !mIsRight ? null : getString(R.string.finish);
	}

	@Override
	protected void clickRight2Button() {
		// Does nothing while no path is selected, so this button never returns an empty result.
		if (mResultList != null && mResultList.size() > 0) {
			// Return image paths
			Intent data = new Intent();
			data.putStringArrayListExtra(EXTRA_RESULT, mResultList);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onImageSelected(String path) {
		// The contains check keeps paths unique, so a repeated callback for the same path is not
		// counted twice in the toolbar total.
		if (!mResultList.contains(path)) {
			mResultList.add(path);
		}
		checkImageSize();
	}

	@Override
	public void onImageUnselected(String path) {
		if (mResultList.contains(path)) {
			mResultList.remove(path);
		}
		checkImageSize();
	}

	@Override
	public void onCameraShot(File imageFile) {
		// A null file is ignored and the picker stays open.
		if (imageFile != null) {
			Intent data = new Intent();
			mResultList.add(imageFile.getAbsolutePath());
			data.putStringArrayListExtra(EXTRA_RESULT, mResultList);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/**
	 * Check the size of image has selected.
	 */
	private void checkImageSize() {
		int size = mToolbar.getMenu().size();
		// Returns early when the toolbar has no menu items, so there is nothing to update.
		if (size == 0)
			return;
		MenuItem item = mToolbar.getMenu().getItem(0);
		item.setVisible(true);
		if (item != null) {
			if (mResultList == null || mResultList.size() == 0) {
				// With nothing selected the title drops back to the plain finish string, and the
				// enabled state is left as it was.
				item.setTitle(R.string.finish);
			} else {
				// For example, 3 chosen with the default limit of 9 shows the finish string
				// followed by (3/9).
				item.setTitle(getString(R.string.finish) + "(" + mResultList.size() + "/" + mDefaultCount + ")");
				item.setEnabled(true);
			}
		}
	}
}
