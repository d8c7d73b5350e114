/*
 * Runs the phone registration form. It checks the phone, password and verification code locally,
 * passes valid input to RegisterLoginPresenter, and shows validation or server errors in a single
 * error view. A code request goes through the presenter; onGetCodeSuccess disables the get-code
 * view and starts a one-second Handler tick that counts down until the view can be tapped again. A
 * successful registration opens subject choice and finishes the host activity.
 */
package com.weltero.dict.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.weltero.dict.R;
import com.weltero.dict.activity.RegisterProtocolActivity;
import com.weltero.dict.activity.SubjectChooseActivity;
import com.weltero.dict.base.BaseFragment;
import com.weltero.dict.callback.IRegisterLoginView;
import com.weltero.dict.model.User;
import com.weltero.dict.presenter.RegisterLoginPresenter;
import com.weltero.dict.utils.Utils;

public class RegisterFragment extends BaseFragment<RegisterLoginPresenter> implements IRegisterLoginView<User> {
    @Bind(R.id.et_account)
    EditText mPhoneEditText;
    @Bind(R.id.et_code)
    EditText mCodeEditText;
    @Bind(R.id.et_password)
    EditText mPasswordEditText;
    @Bind(R.id.tv_getcode)
    TextView mGetCodeView;
    @Bind(R.id.tv_protocol)
    TextView mProtocolView;
    @Bind(R.id.tv_error_message)
    TextView mErrorView;

    private static final int MSG_CODE = 0;
    private static final int TIME_LIMIT = 60;
    /**
     * Seconds left in the current countdown; reset to TIME_LIMIT on each successful code request
     * and lowered once per tick.
     */
    private int mLimitTime = TIME_LIMIT;

    private Handler mHandler = null;

    @Override
    protected void setupViews(LayoutInflater inflater, View view) {
        super.setupViews(inflater, view);
        // Created here, so setupViews must run before onGetCodeSuccess posts to it. Each tick
        // lowers the count and either re-posts itself after 1000 ms or, at zero, re-enables the
        // view. Starting from 60, the sixtieth tick comes about sixty seconds in, reaches 0 and
        // restores the plain label. Once the field is null, ticks stop without re-posting.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (mGetCodeView != null) {
                    mLimitTime--;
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
        mProtocolView.setText(Html.fromHtml(getString(R.string.register_agree)));

        // The phone field takes focus and the host window keeps the soft keyboard visible, so
        // typing can start at once.
        mPhoneEditText.setFocusable(true);
        mPhoneEditText.setFocusableInTouchMode(true);
        mPhoneEditText.requestFocus();
        mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    protected RegisterLoginPresenter createPresenter() {
        return new RegisterLoginPresenter(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_register_layout;
    }

    @OnClick(R.id.tv_getcode)
    public void clickGetCode() {
        String phone = mPhoneEditText.getText().toString().trim();
        if (!Utils.isPhone(phone)) {
            mErrorView.setText(R.string.inavid_phone);
            return;
        }

        // The countdown starts only when the presenter reports success, so a failed send leaves
        // the get-code view enabled.
        mPresenter.sendCode(phone, 1);
    }

    @OnClick(R.id.tv_protocol)
    public void openProtocol() {
        startActivity(new Intent(getActivity(), RegisterProtocolActivity.class));
    }

    @OnClick(R.id.bt_register)
    public void register() {
        // Cleared first so an old message does not stay on screen after the input has been
        // corrected.
        mErrorView.setText("");
        String phone = mPhoneEditText.getText().toString().trim();
        String password = mPasswordEditText.getText().toString().trim();
        String code = mCodeEditText.getText().toString().trim();
        if (!Utils.isPhone(phone)) {
            mErrorView.setText(R.string.inavid_phone);
            return;
        }

        // Checks run in the order phone, password, code, and only the first failure is shown. For
        // example, a five-character password stops here even if the code is also empty. The code
        // must have at least six characters before Utils.parseInt converts it.
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            mErrorView.setText(R.string.inavid_password);
            return;
        }
        if (TextUtils.isEmpty(code) || code.length() < 6) {
            mErrorView.setText(R.string.inavid_code);
            return;
        }

        mPresenter.register(phone, password, Utils.parseInt(code));
    }

    @Override
    public void onRequestSuccess(User user) {
        startActivity(new Intent(getActivity(), SubjectChooseActivity.class));
        // Finishing the host activity means going back from subject choice does not return to the
        // registration form.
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
        // The count is reset before the first tick, which one second later shows 59. A tick still
        // pending from an earlier success is dropped, so one chain counts down.
        mLimitTime = TIME_LIMIT;
        mGetCodeView.setEnabled(false);
        mHandler.removeMessages(MSG_CODE);
        mHandler.sendEmptyMessageDelayed(MSG_CODE, 1000);
    }

    @Override
    public void onGetCodeFailed(String reason) {
        mErrorView.setText(reason);
    }
}
