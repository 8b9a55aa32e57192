package cn.norvavio.qing.ui.details;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.norvavio.qing.widget.TapListener;

/**
 * Shows the fragment's progress bar while a preview page loads. The taps and scrolls of the web
 * view need no action here.
 */
class PreviewWebViewClient extends WebViewClient implements TapListener {
    final PreviewWebFragment fragment;

    PreviewWebViewClient(PreviewWebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        fragment.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        fragment.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onSingleTap() {
    }

    @Override
    public void onScrollUp() {
    }

    @Override
    public void onScrollDown() {
    }

    @Override
    public void onFlingUp() {
    }

    @Override
    public void onFlingDown() {
    }
}
