/*
 * Connects a strengthen list fragment to its layout: bind finds the required empty view and title
 * text view in the source and casts each into the target's fields, and unbind sets both fields
 * back to null.
 */
package com.weltero.dict.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.weltero.dict.R;
import com.weltero.dict.widgets.EmptyView;

public class StrengthenListBaseFragment$$ViewBinder<T extends com.weltero.dict.fragment.StrengthenListBaseFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name only labels the error raised when this view is missing or has the
    // wrong type.
    view = (View) finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = (EmptyView) finder.castView(view, R.id.empty_view, "field 'emptyView'");
    view = (View) finder.findRequiredView(source, R.id.titletip, "field 'mTitle'");
    target.mTitle = (TextView) finder.castView(view, R.id.titletip, "field 'mTitle'");
  }

  @Override
  public void unbind(T target) {
    target.emptyView = null;
    target.mTitle = null;
  }
}
