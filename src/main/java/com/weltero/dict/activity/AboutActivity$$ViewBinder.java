/*
 * ButterKnife binder for AboutActivity. It finds the logo view, which must exist in the layout,
 * and routes its debounced clicks to openDebug; unbind has no fields to clear.
 */
package com.weltero.dict.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltero.dict.R;

public class AboutActivity$$ViewBinder<T extends AboutActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_logo, "method 'openDebug'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openDebug();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
