/*
 * Binds MainActivity's ViewPager and RadioGroup fields. It routes clicks on the three tab buttons
 * rb_tab_1 to rb_tab_3 into clickTab, each through a DebouncingOnClickListener, which drops repeat
 * clicks that arrive too close together. Each lookup uses findRequiredView, so a missing view
 * fails the bind. unbind nulls only the two fields; the click listeners stay on the views.
 */
package com.weltero.dict.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltero.dict.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vp_main, "field 'mViewPaper'");
    target.mViewPaper = finder.castView(view, R.id.vp_main, "field 'mViewPaper'");
    view = finder.findRequiredView(source, R.id.rg_tab_group, "field 'mRadioGroup'");
    target.mRadioGroup = finder.castView(view, R.id.rg_tab_group, "field 'mRadioGroup'");
    view = finder.findRequiredView(source, R.id.rb_tab_1, "method 'clickTab'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickTab(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rb_tab_2, "method 'clickTab'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickTab(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rb_tab_3, "method 'clickTab'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickTab(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mViewPaper = null;
    target.mRadioGroup = null;
  }
}
