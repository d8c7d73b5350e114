/*
 * Binds WordListFragment's title text view and dimming view, and makes a debounced tap on the
 * title call dropList. unbind clears both fields but leaves the title's listener in place.
 */
package com.weltero.dict.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltero.dict.R;

public class WordListFragment$$ViewBinder<T extends WordListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One lookup serves both the field and the click binding, so the title gets its listener
    // without a second search.
    view = finder.findRequiredView(source, R.id.tv_drop_title, "field 'mTitleView' and method 'dropList'");
    target.mTitleView = finder.castView(view, R.id.tv_drop_title, "field 'mTitleView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dropList();
      }
    });
    view = finder.findRequiredView(source, R.id.black_view, "field 'mBlackView'");
    target.mBlackView = view;
  }

  @Override public void unbind(T target) {
    target.mTitleView = null;
    target.mBlackView = null;
  }
}
