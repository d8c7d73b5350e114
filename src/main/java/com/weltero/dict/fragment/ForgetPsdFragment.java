/*
 * Validates the phone, SMS code and new password locally, passes them to RegisterLoginPresenter
 * and reacts through the IRegisterLoginView callbacks. Local check failures and server messages
 * both appear in mErrorView. The resend cooldown is a chain of delayed Handler messages:
 * onGetCodeSuccess starts it, and each tick lowers mLimitTime and posts the next tick until the
 * count reaches zero.
 */
package com.weltero.dict.fragment;

import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.weltero.dict.R;
import com.weltero.dict.base.BaseFragment;
import com.weltero.dict.callback.IRegisterLoginView;
import com.weltero.dict.model.User;
import com.weltero.dict.presenter.RegisterLoginPresenter;
import com.weltero.dict.utils.ToastUtils;
import com.weltero.dict.utils.Utils;

/**
 * 找回密码: phone, SMS code and the new password twice. Sending a code starts a 60-second resend
 * cooldown, as on the register screen; after the reset the screen closes back to login.
 */
public class ForgetPsdFragment extends BaseFragment<RegisterLoginPresenter> implements IRegisterLoginView<User> {
    @Bind(R.id.et_account)
    EditText mPhoneEditText;
    @Bind(R.id.et_code)
    EditText mCodeEditText;
    @Bind(R.id.et_password)
    EditText mPasswordEditText;
    @Bind(R.id.et_password_repeat)
    EditText mPasswordRepeatEditText;
    @Bind(R.id.tv_getcode)
    TextView mGetCodeView;
    @Bind(R.id.tv_error_message)
    TextView mErrorView;

    private static final int MSG_CODE = 0;
    private static final int TIME_LIMIT = 60;
    /**
     * Seconds left in the cooldown; reset to TIME_LIMIT on each successful send and lowered by one
     * per handler tick.
     */
    private int mLimitTime = TIME_LIMIT;

    private Handler mHandler = null;

    @Override
    protected void setupViews(LayoutInflater inflater, View view) {
        super.setupViews(inflater, view);
        // The handler is created here, so onGetCodeSuccess relies on setupViews having run before
        // any code request returns.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // When the bound view is gone, no further tick is posted, so the chain ends on its
                // own.
                if (mGetCodeView != null) {
                    mLimitTime--;
                    // Starting from 60, ticks one to fifty-nine show 59 down to 1. The sixtieth
                    // tick, about sixty seconds after the send, reaches 0 and restores the plain
                    // label and the enabled button.
                    if (mLimitTime == 0) {
                        mGetCodeView.setEnabled(true);
                        mGetCodeView.setText(getString(R.string.register_getcode));
                    } else {
                        mGetCodeView.setText(Html.fromHtml(getString(R.string.register_getcode_time, mLimitTime)));
                        mHandler.sendEmptyMessageDelayed(MSG_CODE, 1000);
                    }
                }
            }
        };
    }

    @Override
    protected RegisterLoginPresenter createPresenter() {
        return new RegisterLoginPresenter(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_forgetpsd_layout;
    }

    @OnClick(R.id.tv_getcode)
    public void clickGetCode() {
        String phone = mPhoneEditText.getText().toString().trim();
        // Only the phone is checked before asking for a code. The error text stays until reset
        // clears it or another message replaces it.
        if (!Utils.isPhone(phone)) {
            mErrorView.setText(R.string.inavid_phone);
            return;
        }

        // 2 = 找回密码 (1 is register)
        mPresenter.sendCode(phone, 2);
    }

    @OnClick(R.id.bt_reset)
    public void reset() {
        // Cleared first so that a message from an earlier attempt does not outlive the correction.
        mErrorView.setText("");
        String phone = mPhoneEditText.getText().toString().trim();
        String password = mPasswordEditText.getText().toString().trim();
        String passwordRepeat = mPasswordRepeatEditText.getText().toString().trim();
        String code = mCodeEditText.getText().toString().trim();
        if (!Utils.isPhone(phone)) {
            mErrorView.setText(R.string.inavid_phone);
            return;
        }
        // The length is checked after trim, so a password of spaces is empty and rejected; five
        // characters fail and six pass.
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            mErrorView.setText(R.string.inavid_password);
            return;
        }
        // The code has the same minimum of six characters. Checks run in the order phone,
        // password, code, and only the first failure is shown.
        if (TextUtils.isEmpty(code) || code.length() < 6) {
            mErrorView.setText(R.string.inavid_code);
            return;
        }

        // The server checks that the two passwords match.
        mPresenter.resetpassword(phone, Utils.parseInt(code), password, passwordRepeat);
    }

    @Override
    public void onRequestSuccess(User user) {
        ToastUtils.showToast(mContext, R.string.forget_reset_success);
        // Back to the login screen underneath.
        getActivity().finish();
    }

    @Override
    public void onRequestNoData(String message) {

    }

    @Override
    public void onRequestError(String error_message) {
        mErrorView.setText(error_message);
    }

    @Override
    public void onGetCodeSuccess() {
        mLimitTime = TIME_LIMIT;
        // Disabled for the whole cooldown so that no second send can start; only the handler's
        // final tick enables it again.
        mGetCodeView.setEnabled(false);
        // A tick still pending from an earlier success is dropped, so one chain counts down.
        mHandler.removeMessages(MSG_CODE);
        mHandler.sendEmptyMessageDelayed(MSG_CODE, 1000);
    }

    @Override
    public void onGetCodeFailed(String reason) {
        mErrorView.setText(reason);
    }
}
