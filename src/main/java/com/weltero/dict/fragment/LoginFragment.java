/*
 * Runs the phone-and-password login screen: login checks the trimmed inputs and only then asks
 * RegisterLoginPresenter to log in. The presenter answers through the IRegisterLoginView
 * callbacks, where success opens the next screen and an error message is shown in the error label.
 */
package com.weltero.dict.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.weltero.dict.R;
import com.weltero.dict.activity.ForgetPsdActivity;
import com.weltero.dict.activity.MainActivity;
import com.weltero.dict.activity.SubjectChooseActivity;
import com.weltero.dict.base.BaseFragment;
import com.weltero.dict.callback.IRegisterLoginView;
import com.weltero.dict.manager.UserManager;
import com.weltero.dict.model.User;
import com.weltero.dict.presenter.RegisterLoginPresenter;
import com.weltero.dict.utils.Utils;

public class LoginFragment extends BaseFragment<RegisterLoginPresenter> implements IRegisterLoginView<User> {

    @Bind(R.id.et_account)
    EditText mPhoneEditText;
    @Bind(R.id.et_password)
    EditText mPasswordEditText;
    @Bind(R.id.tv_error_message)
    TextView mErrorView;
    @Override
    protected void setupViews(LayoutInflater inflater, View root) {
        super.setupViews(inflater, root);
    }

    @Override
    protected RegisterLoginPresenter createPresenter() {
        return new RegisterLoginPresenter(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_login_layout;
    }

    @OnClick(R.id.bt_login)
    public void login(){
        // Clears the previous message first so a stale error does not stay beside a new or passing
        // attempt.
        mErrorView.setText("");
        String phone = mPhoneEditText.getText().toString().trim();
        String password = mPasswordEditText.getText().toString().trim();
        if(!Utils.isPhone(phone)){
            mErrorView.setText(R.string.inavid_phone);
        }else if(TextUtils.isEmpty(password) || password.length() < 6){
            mErrorView.setText(R.string.inavid_password);
        }else {
            mPresenter.login(phone, password);
        }
    }

    @OnClick(R.id.tv_forget)
    public void forget(){
        startActivity(new Intent(mContext, ForgetPsdActivity.class));
    }


    @Override
    public void onRequestSuccess(User user) {
        // The choice reads the user held by UserManager, not the argument: a category id of zero
        // or less sends the user to pick a subject, and otherwise to the main screen.
        if(UserManager.getInstance().getUser().getCatid() <= 0) {
            startActivity(new Intent(getActivity(), SubjectChooseActivity.class));
        }else{
            startActivity(new Intent(getActivity(), MainActivity.class));
        }
        // Finishing the hosting activity takes the login screen off the back stack, so Back does
        // not return to it.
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

    }

    @Override
    public void onGetCodeFailed(String reason) {

    }
}
