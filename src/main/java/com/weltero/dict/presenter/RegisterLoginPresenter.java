/*
 * Sends account requests (verification code, registration, login, password reset, nickname change)
 * through the shared API service and reports results to an IRegisterLoginView. Successful
 * registration and login store the returned User through UserManager before the view is told, so
 * the view can read the saved user. Logout is handled only locally by UserManager. Every failure
 * passes the server message to the view, and each callback checks mView before using it.
 */
package com.weltero.dict.presenter;

import com.weltero.dict.App;
import com.weltero.dict.R;
import com.weltero.dict.api.SubscriberCallBack;
import com.weltero.dict.base.BasePresenter;
import com.weltero.dict.callback.IRegisterLoginView;
import com.weltero.dict.manager.UserManager;
import com.weltero.dict.model.ResultResponse;
import com.weltero.dict.model.User;
import com.weltero.dict.utils.ToastUtils;

public class RegisterLoginPresenter extends BasePresenter<IRegisterLoginView<User>> {
    public RegisterLoginPresenter(IRegisterLoginView<User> iView) {
        super(iView);
    }

    /**
     * 获取验证码
     */
    public void sendCode(String phone, int type) {
        // type is passed to the server unchanged and selects the kind of code requested. Success
        // and failure use dedicated view callbacks rather than onRequestSuccess or onRequestError.
        addSubscription(mApiService.sendCode(phone, type), new SubscriberCallBack<Boolean>(mView.getContext()) {
            @Override
            protected void onSuccess(Boolean response) {
                if (mView != null) {
                    mView.onGetCodeSuccess();
                }
            }

            @Override
            protected void onFailure(ResultResponse ex) {
                if (mView != null) {
                    mView.onGetCodeFailed(ex.getMessage());
                }
            }

            @Override
            protected boolean isShowProgress() {
                return true;
            }
        });
    }

    /**
     * 注册
     */
    public void register(String phone, String password, int messageCode) {
        // messageCode is the verification code received after sendCode. No isShowProgress override
        // is given, so SubscriberCallBack's default applies.
        addSubscription(mApiService.register(phone, password, messageCode), new SubscriberCallBack<User>(mView.getContext()) {
            @Override
            protected void onSuccess(User response) {
                // 已登录用户，保存数据
                UserManager.saveUserData(response);
                if (mView != null) {
                    mView.onRequestSuccess(response);
                }
            }

            @Override
            protected void onFailure(ResultResponse ex) {
                if (mView != null) {
                    mView.onRequestError(ex.getMessage());
                }
            }
        });
    }

    /**
     * 登录
     */
    public void login(String phone, String password) {
        addSubscription(mApiService.login(phone, password), new SubscriberCallBack<User>(mView.getContext()) {
            @Override
            protected void onSuccess(User response) {
                // 已登录用户，保存数据
                UserManager.saveUserData(response);
                if (mView != null) {
                    mView.onRequestSuccess(response);
                }
            }

            @Override
            protected void onFailure(ResultResponse ex) {
                if (mView != null) {
                    mView.onRequestError(ex.getMessage());
                }
            }

            @Override
            protected boolean isShowProgress() {
                return true;
            }
        });
    }

    /**
     * 登出
     */
    public void logout() {
        UserManager.userLogout();
    }

    /**
     * 密码重置
     */
    public void resetpassword(String phone, int messageCode, String password, String passwordRepeat) {
        // Unlike register and login, this method does not save the returned User, so the user must
        // log in afterwards for UserManager to hold their data.
        addSubscription(mApiService.resetpassword(phone, messageCode, password, passwordRepeat), new SubscriberCallBack<User>(mView.getContext()) {
            @Override
            protected void onSuccess(User response) {
                if (mView != null) {
                    mView.onRequestSuccess(response);
                }
            }

            @Override
            protected void onFailure(ResultResponse ex) {
                if (mView != null) {
                    mView.onRequestError(ex.getMessage());
                }
            }
        });
    }

    /**
     * 更新用户昵称
     */
    public void updateNickName(final String nickName) {
        // The callback is built with the application context instead of the view's, and the toast
        // and local update do not depend on the view. The local nickname changes only after the
        // server confirms.
        addSubscription(mApiService.updatenickname(nickName), new SubscriberCallBack<Boolean>(App.getInstance()) {
            @Override
            protected void onSuccess(Boolean response) {
                ToastUtils.showToast(App.getInstance(), R.string.nickname_updated);
                UserManager.updateUserNickname(nickName);
            }

            @Override
            protected void onFailure(ResultResponse ex) {
                if (mView != null) {
                    mView.onRequestError(ex.getMessage());
                }
            }
        });
    }
}
