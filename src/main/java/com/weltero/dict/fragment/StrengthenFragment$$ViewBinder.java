/*
 * Connects StrengthenFragment to its layout. The empty view, the three images and the header view
 * are looked up by id and stored in the fragment, and each image's click calls its matching goto
 * method; unbind nulls the fields.
 */
package com.weltero.dict.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltero.dict.R;
import com.weltero.dict.widgets.EmptyView;

public class StrengthenFragment$$ViewBinder<T extends StrengthenFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = finder.castView(view, R.id.empty_view, "field 'emptyView'");
    // Each image is both a field and a click source; a missing id fails the bind with the given
    // description.
    view = finder.findRequiredView(source, R.id.tong_yi_ci, "field 'tongYiCi' and method 'gototongyici'");
    target.tongYiCi = finder.castView(view, R.id.tong_yi_ci, "field 'tongYiCi'");
    // Debounced, so quick repeated taps start one activity, not several.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.gototongyici();
      }
    });
    view = finder.findRequiredView(source, R.id.tong_gen_ci, "field 'tongGenCi' and method 'gototonggenci'");
    target.tongGenCi = finder.castView(view, R.id.tong_gen_ci, "field 'tongGenCi'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.gototonggenci();
      }
    });
    view = finder.findRequiredView(source, R.id.yan_sheng_ci, "field 'yanShengCi' and method 'gotoyanshengci'");
    target.yanShengCi = finder.castView(view, R.id.yan_sheng_ci, "field 'yanShengCi'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.gotoyanshengci();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_head_layout, "field 'mTopView'");
    // mTopView is stored as a plain View, so no cast is needed.
    target.mTopView = view;
  }

  @Override public void unbind(T target) {
    target.emptyView = null;
    target.tongYiCi = null;
    target.tongGenCi = null;
    target.yanShengCi = null;
    target.mTopView = null;
  }
}
