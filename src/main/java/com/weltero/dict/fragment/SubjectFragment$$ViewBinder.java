/*
 * Binds SubjectFragment's two wheel views to mLeftWheelView and mRightWheelView. It also attaches
 * a debounced click listener to the start button that calls start(). Each view is required, so a
 * missing id fails in bind. unbind nulls the two wheel fields, and the start button keeps its
 * listener.
 */
package com.weltero.dict.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltero.dict.R;
import com.weltero.dict.widgets.WheelView;

public class SubjectFragment$$ViewBinder<T extends SubjectFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wheel_view_left, "field 'mLeftWheelView'");
    target.mLeftWheelView = finder.castView(view, R.id.wheel_view_left, "field 'mLeftWheelView'");
    view = finder.findRequiredView(source, R.id.wheel_view_right, "field 'mRightWheelView'");
    target.mRightWheelView = finder.castView(view, R.id.wheel_view_right, "field 'mRightWheelView'");
    // The start button is found only for its listener and no field keeps it.
    view = finder.findRequiredView(source, R.id.bt_start, "method 'start'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.start();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mLeftWheelView = null;
    target.mRightWheelView = null;
  }
}
