/*
 * Connects the subject chooser to its layout. bind casts the required title row and hint text into
 * the target's fields and hooks the start button to target.start(); unbind clears the two fields.
 */
package com.weltero.dict.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltero.dict.R;

public class SubjectChooseFragment$$ViewBinder<T extends com.weltero.dict.fragment.SubjectChooseFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.ll_subject_title_layout, "field 'mTitleLayout'");
    target.mTitleLayout = (LinearLayout) finder.castView(view, R.id.ll_subject_title_layout, "field 'mTitleLayout'");
    view = (View) finder.findRequiredView(source, R.id.tv_subject_hint, "field 'mHintView'");
    target.mHintView = (TextView) finder.castView(view, R.id.tv_subject_hint, "field 'mHintView'");
    view = (View) finder.findRequiredView(source, R.id.bt_start, "method 'start'");
    // The debouncing listener ignores quick repeated taps, so one double tap does not run start
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.start();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared; the button keeps its listener.
    target.mTitleLayout = null;
    target.mHintView = null;
  }
}
