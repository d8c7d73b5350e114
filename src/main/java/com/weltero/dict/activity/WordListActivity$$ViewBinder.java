/*
 * Connects WordListActivity's two view fields to the views with ids tab_layout and vp_word_list,
 * and clears them again on unbind.
 */
package com.weltero.dict.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.weltero.dict.R;

public class WordListActivity$$ViewBinder<T extends WordListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the id is absent from the
    // layout, instead of leaving the field null.
    view = finder.findRequiredView(source, R.id.tab_layout, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tab_layout, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.vp_word_list, "field 'mViewPaper'");
    target.mViewPaper = finder.castView(view, R.id.vp_word_list, "field 'mViewPaper'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields drops references to the views once the activity is done with them.
    target.mTabLayout = null;
    target.mViewPaper = null;
  }
}
