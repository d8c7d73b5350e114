package com.weltero.dict.callback;

import com.weltero.dict.base.IBaseView;

/**
 * Login, register and password reset: the verification code result.
 */
public interface IRegisterLoginView<T> extends IBaseView<T> {
    void onGetCodeSuccess();

    void onGetCodeFailed(String reason);
}
