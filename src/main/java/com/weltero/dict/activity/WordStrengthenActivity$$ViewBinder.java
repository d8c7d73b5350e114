/*
 * Binds the tab_layout and vp_word_list views into WordStrengthenActivity's mTabLayout and
 * mViewPaper fields, throwing if either id is absent from the layout; unbind sets both fields back
 * to null.
 */
package com.weltero.dict.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.weltero.dict.R;

public class WordStrengthenActivity$$ViewBinder<T extends WordStrengthenActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tab_layout, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tab_layout, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.vp_word_list, "field 'mViewPaper'");
    target.mViewPaper = finder.castView(view, R.id.vp_word_list, "field 'mViewPaper'");
  }

  @Override public void unbind(T target) {
    target.mTabLayout = null;
    target.mViewPaper = null;
  }
}
