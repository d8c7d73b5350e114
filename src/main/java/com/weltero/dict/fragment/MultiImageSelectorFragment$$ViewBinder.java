/*
 * ButterKnife binder for MultiImageSelectorFragment: bind finds the grid and the category button
 * in the source, stores them in the fragment's fields and routes clicks on the button to
 * showFolders. unbind sets both fields back to null.
 */
package com.weltero.dict.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltero.dict.R;

public class MultiImageSelectorFragment$$ViewBinder<T extends MultiImageSelectorFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.grid, "field 'mGridView'");
    target.mGridView = finder.castView(view, R.id.grid, "field 'mGridView'");
    view = finder.findRequiredView(source, R.id.category_btn, "field 'mCategoryText' and method 'showFolders'");
    target.mCategoryText = finder.castView(view, R.id.category_btn, "field 'mCategoryText'");
    // The debouncing listener ignores a click that follows another too closely, so a double tap
    // calls showFolders once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showFolders();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mGridView = null;
    target.mCategoryText = null;
  }
}
