/*
 * Binds ForgetPsdFragment's views into its fields, attaches its two click handlers, and clears the
 * fields again on unbind. bind looks up each required view by id and casts it to the field's type.
 * tv_getcode is both a field and the trigger for clickGetCode, while bt_reset only calls reset.
 */
package com.weltero.dict.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltero.dict.R;

public class ForgetPsdFragment$$ViewBinder<T extends ForgetPsdFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the layout; the description string only
    // names the field in that error.
    view = finder.findRequiredView(source, R.id.et_account, "field 'mPhoneEditText'");
    target.mPhoneEditText = finder.castView(view, R.id.et_account, "field 'mPhoneEditText'");
    view = finder.findRequiredView(source, R.id.et_code, "field 'mCodeEditText'");
    target.mCodeEditText = finder.castView(view, R.id.et_code, "field 'mCodeEditText'");
    view = finder.findRequiredView(source, R.id.et_password, "field 'mPasswordEditText'");
    target.mPasswordEditText = finder.castView(view, R.id.et_password, "field 'mPasswordEditText'");
    view = finder.findRequiredView(source, R.id.et_password_repeat, "field 'mPasswordRepeatEditText'");
    target.mPasswordRepeatEditText = finder.castView(view, R.id.et_password_repeat, "field 'mPasswordRepeatEditText'");
    view = finder.findRequiredView(source, R.id.tv_getcode, "field 'mGetCodeView' and method 'clickGetCode'");
    target.mGetCodeView = finder.castView(view, R.id.tv_getcode, "field 'mGetCodeView'");
    // The debouncing listener ignores a repeat click that arrives before the previous one has been
    // dispatched, so a quick double tap asks for one code.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickGetCode();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_error_message, "field 'mErrorView'");
    target.mErrorView = finder.castView(view, R.id.tv_error_message, "field 'mErrorView'");
    view = finder.findRequiredView(source, R.id.bt_reset, "method 'reset'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reset();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are nulled; both click listeners stay on their views.
    target.mPhoneEditText = null;
    target.mCodeEditText = null;
    target.mPasswordEditText = null;
    target.mPasswordRepeatEditText = null;
    target.mGetCodeView = null;
    target.mErrorView = null;
  }
}
