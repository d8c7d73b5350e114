/*
 * Debug screen with a checkbox that switches tracing, a row that clears stored records through
 * MePresenter and a row that shares the latest error log. It serves as the presenter's view only
 * to supply a context, and its request callbacks ignore results.
 */
package com.weltero.dict.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.Bind;
import butterknife.OnClick;

import com.weltero.dict.R;
import com.weltero.dict.base.BaseActivity;
import com.weltero.dict.base.IBaseView;
import com.weltero.dict.common.Constant;
import com.weltero.dict.presenter.MePresenter;
import com.weltero.dict.utils.ToastUtils;
import com.weltero.dict.widgets.ShareErrorDialog;

public class DebugActivity extends BaseActivity implements IBaseView<Object> {

	@Bind(R.id.cb_trace) CheckBox mCheckBox;

	private MePresenter mPresenter;

	@OnClick(R.id.ll_clear_data) void clearData() {
		mPresenter.clearRecord();
	}

	@OnClick(R.id.ll_send_error) void sendError() {

		ShareErrorDialog share = new ShareErrorDialog(this);
		String path = share.getLogPath();
		// TextUtils.isEmpty covers both null and empty paths, so either one shows the "no latest
		// error log" toast instead of the dialog.
		if (!TextUtils.isEmpty(path)){
			share.initShareParams(path);
			share.show();
		}else {
			ToastUtils.showToast(this, "找不到最新错误日志");
		}

	}

	@Override protected void setupView() {
		super.setupView();
		mPresenter = new MePresenter(this);
		// Set before the listener is attached, so this initial setChecked does not fire it. The
		// toggle changes Constant.TRACE in memory only, and App.onCreate recomputes it at the next
		// start.
		mCheckBox.setChecked(Constant.TRACE);
		mCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				Constant.TRACE = isChecked;
			}
		});
	}



	@Override public int getLayoutResource() {
		return R.layout.activity_debug_layout;
	}

	@Override protected int getLeftButtonResId() {
		return R.mipmap.ic_back;
	}

	@Override
	public Activity getContext() {
		return this;
	}

	@Override
	public void onRequestSuccess(Object o) {

	}

	@Override
	public void onRequestNoData(String message) {

	}

	@Override
	public void onRequestError(String error_message) {

	}
}
