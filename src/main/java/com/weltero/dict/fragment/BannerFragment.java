/*
 * Shows a web page in a WebView, loading the "url" extra of the hosting activity's intent.
 */
package com.weltero.dict.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weltero.dict.R;
import com.weltero.dict.base.BaseFragment;

/**
 * banner页，显示intent中的url
 */
public class BannerFragment extends BaseFragment {

    @Override
    protected void setupViews(LayoutInflater inflater, View view) {
        super.setupViews(inflater, view);
        WebView webView = (WebView) view.findViewById(R.id.webView);
        // 页面内的链接留在本页打开
        webView.setWebViewClient(new WebViewClient());
        // The URL is read from the activity's intent, not from fragment arguments, so the host
        // must supply the "url" extra.
        webView.loadUrl(getActivity().getIntent().getStringExtra("url"));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_banner_layout;
    }
}
