/*
 * Connects RegisterFragment's six form fields to the views of an inflated layout and routes three
 * taps to its handlers. bind resolves each id in source, casts the view to the field's type and
 * stores it on target. The get-code, protocol and register views receive debounced listeners that
 * call clickGetCode, openProtocol and register. unbind clears the six fields again.
 */
package com.weltero.dict.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltero.dict.R;

public class RegisterFragment$$ViewBinder<T extends RegisterFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * A missing id makes findRequiredView fail with the quoted description in its message, so a
   * layout change that drops one of these ids breaks at bind time.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_account, "field 'mPhoneEditText'");
    target.mPhoneEditText = finder.castView(view, R.id.et_account, "field 'mPhoneEditText'");
    view = finder.findRequiredView(source, R.id.et_code, "field 'mCodeEditText'");
    target.mCodeEditText = finder.castView(view, R.id.et_code, "field 'mCodeEditText'");
    view = finder.findRequiredView(source, R.id.et_password, "field 'mPasswordEditText'");
    target.mPasswordEditText = finder.castView(view, R.id.et_password, "field 'mPasswordEditText'");
    view = finder.findRequiredView(source, R.id.tv_getcode, "field 'mGetCodeView' and method 'clickGetCode'");
    target.mGetCodeView = finder.castView(view, R.id.tv_getcode, "field 'mGetCodeView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.clickGetCode();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_protocol, "field 'mProtocolView' and method 'openProtocol'");
    target.mProtocolView = finder.castView(view, R.id.tv_protocol, "field 'mProtocolView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.openProtocol();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_error_message, "field 'mErrorView'");
    target.mErrorView = finder.castView(view, R.id.tv_error_message, "field 'mErrorView'");
    // The register button has no field; it is looked up only to attach its listener.
    view = finder.findRequiredView(source, R.id.bt_register, "method 'register'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.register();
      }
    });
  }

  /**
   * Clearing mGetCodeView here is what ends RegisterFragment's countdown, since its handler checks
   * that field for null before each tick.
   */
  @Override
  public void unbind(T target) {
    target.mPhoneEditText = null;
    target.mCodeEditText = null;
    target.mPasswordEditText = null;
    target.mGetCodeView = null;
    target.mProtocolView = null;
    target.mErrorView = null;
  }
}
