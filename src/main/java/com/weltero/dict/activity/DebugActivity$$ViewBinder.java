/*
 * ButterKnife binder for DebugActivity. It assigns the trace checkbox to mCheckBox and routes
 * debounced clicks on the clear-data and send-error rows to their methods.
 */
package com.weltero.dict.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltero.dict.R;

public class DebugActivity$$ViewBinder<T extends DebugActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cb_trace, "field 'mCheckBox'");
    // Sets the field directly, so mCheckBox must stay non-private; it is null before bind and
    // again after unbind.
    target.mCheckBox = finder.castView(view, R.id.cb_trace, "field 'mCheckBox'");
    view = finder.findRequiredView(source, R.id.ll_clear_data, "method 'clearData'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clearData();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_send_error, "method 'sendError'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sendError();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mCheckBox = null;
  }
}
