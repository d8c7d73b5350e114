/*
 * Binds the fragment's webView field to the R.id.webView view of the source and sets it back to
 * null on unbind.
 */
package com.weltero.dict.fragment;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.weltero.dict.R;

public class RegisterProtocolFragment$$ViewBinder<T extends RegisterProtocolFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails the bind if the layout has no R.id.webView.
    view = finder.findRequiredView(source, R.id.webView, "field 'webView'");
    target.webView = finder.castView(view, R.id.webView, "field 'webView'");
  }

  @Override public void unbind(T target) {
    target.webView = null;
  }
}
