/*
 * Connects LoginFragment to its layout: bind finds the phone field, password field and error label
 * and assigns them to the fragment. It then attaches click listeners so the login button calls
 * login and the forget link calls forget, and unbind clears the three view fields.
 */
package com.weltero.dict.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltero.dict.R;

public class LoginFragment$$ViewBinder<T extends com.weltero.dict.fragment.LoginFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is absent, so each of these
    // views must exist in the layout.
    view = finder.findRequiredView(source, R.id.et_account, "field 'mPhoneEditText'");
    target.mPhoneEditText = finder.castView(view, R.id.et_account, "field 'mPhoneEditText'");
    view = finder.findRequiredView(source, R.id.et_password, "field 'mPasswordEditText'");
    target.mPasswordEditText = finder.castView(view, R.id.et_password, "field 'mPasswordEditText'");
    view = finder.findRequiredView(source, R.id.tv_error_message, "field 'mErrorView'");
    target.mErrorView = finder.castView(view, R.id.tv_error_message, "field 'mErrorView'");
    view = finder.findRequiredView(source, R.id.bt_login, "method 'login'");
    // DebouncingOnClickListener drops a click that arrives right after another, so a quick double
    // tap calls login only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_forget, "method 'forget'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forget();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mPhoneEditText = null;
    target.mPasswordEditText = null;
    target.mErrorView = null;
  }
}
