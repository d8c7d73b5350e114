/*
 * Attaches debounced click listeners to StrengthenDetailFragment's next and previous buttons,
 * which call nextGroup and lastGroup. Both views are required, so a layout lacking either fails in
 * bind. No view is kept in a field, so unbind has nothing to clear.
 */
package com.weltero.dict.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltero.dict.R;

public class StrengthenDetailFragment$$ViewBinder<T extends StrengthenDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_next, "method 'nextGroup'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.nextGroup();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_last, "method 'lastGroup'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.lastGroup();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
