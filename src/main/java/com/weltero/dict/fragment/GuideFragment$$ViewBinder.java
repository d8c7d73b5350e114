/*
 * Wires GuideFragment to its layout with Butter Knife. bind finds the pager and the button row by
 * id, stores them in the fragment's package-visible fields, and gives the login and register
 * buttons debounced listeners that call the fragment's methods. unbind clears only the two view
 * fields.
 */
package com.weltero.dict.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltero.dict.R;

public class GuideFragment$$ViewBinder<T extends GuideFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent from source, so a
    // layout without view_pager stops binding at once.
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.ll_button_layout, "field 'mButtonLayout'");
    target.mButtonLayout = view;
    view = finder.findRequiredView(source, R.id.btn_login, "method 'login'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.login();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_register, "method 'register'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.register();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.mButtonLayout = null;
  }
}
