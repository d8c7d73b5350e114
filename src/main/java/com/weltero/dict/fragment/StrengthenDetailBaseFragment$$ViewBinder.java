/*
 * Connects StrengthenDetailBaseFragment to its layout. It finds the empty view, the two title
 * texts and the next and prev buttons by id, casts them into the fragment's fields, and routes
 * button clicks to nextGroup and prevGroup; unbind nulls the fields again.
 */
package com.weltero.dict.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltero.dict.R;
import com.weltero.dict.widgets.EmptyView;

public class StrengthenDetailBaseFragment$$ViewBinder<T extends StrengthenDetailBaseFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    target.mEmptyView = finder.castView(view, R.id.empty_view, "field 'mEmptyView'");
    view = finder.findRequiredView(source, R.id.tong_yi_ci_group, "field 'mTextView'");
    target.mTextView = finder.castView(view, R.id.tong_yi_ci_group, "field 'mTextView'");
    view = finder.findRequiredView(source, R.id.tong_yi_ci_ex_group, "field 'mTextChView'");
    target.mTextChView = finder.castView(view, R.id.tong_yi_ci_ex_group, "field 'mTextChView'");
    // The same view serves as mActionNext and as the click source for nextGroup; a missing id
    // fails the bind with this description.
    view = finder.findRequiredView(source, R.id.action_next, "field 'mActionNext' and method 'nextGroup'");
    target.mActionNext = finder.castView(view, R.id.action_next, "field 'mActionNext'");
    // DebouncingOnClickListener drops clicks that come in quick succession, so a double tap moves
    // one group only.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.nextGroup();
      }
    });
    view = finder.findRequiredView(source, R.id.action_prev, "field 'mActionPrev' and method 'prevGroup'");
    target.mActionPrev = finder.castView(view, R.id.action_prev, "field 'mActionPrev'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.prevGroup();
      }
    });
  }

  @Override public void unbind(T target) {
    // Only the fields are cleared; the click listeners stay on the views.
    target.mEmptyView = null;
    target.mTextView = null;
    target.mTextChView = null;
    target.mActionNext = null;
    target.mActionPrev = null;
  }
}
