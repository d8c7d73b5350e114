/*
 * Connects LevelFragment to its layout: bind looks up the required title TextView in the source
 * and stores it in mTitleView, and unbind clears that field so the fragment stops holding the
 * view.
 */
package com.weltero.dict.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.weltero.dict.R;

public class LevelFragment$$ViewBinder<T extends com.weltero.dict.fragment.LevelFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_level_title, "field 'mTitleView'");
    target.mTitleView = finder.castView(view, R.id.tv_level_title, "field 'mTitleView'");
  }

  @Override
  public void unbind(T target) {
    target.mTitleView = null;
  }
}
