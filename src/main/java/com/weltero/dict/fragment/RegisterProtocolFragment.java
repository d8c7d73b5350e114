/*
 * Shows the registration protocol, a page packaged in the app's assets, in a WebView with zoom
 * switched off.
 */
package com.weltero.dict.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import butterknife.Bind;

import com.weltero.dict.R;
import com.weltero.dict.base.BaseFragment;

/**
 * 注册协议
 */
public class RegisterProtocolFragment extends BaseFragment {

    @Bind(R.id.webView)
    WebView webView;

    @Override
    protected void setupViews(LayoutInflater inflater, View view) {
        super.setupViews(inflater, view);
        webView.getSettings().setSupportZoom(false);
        webView.loadUrl("file:///android_asset/registerProtocal.html");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_registerprotocol_layout;
    }
}
