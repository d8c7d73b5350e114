/*
 * Binds the activity's mProgressBar field to the R.id.my_progressbar view when bind runs, and
 * clears it in unbind; findRequiredView fails if the view is missing from the layout.
 */
package com.weltero.dict.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.weltero.dict.R;

public class LearnActivity$$ViewBinder<T extends LearnActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.my_progressbar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.my_progressbar, "field 'mProgressBar'");
  }

  @Override public void unbind(T target) {
    target.mProgressBar = null;
  }
}
