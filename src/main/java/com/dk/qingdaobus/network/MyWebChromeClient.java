/*
 * Drives a progress bar from a WebView's load progress, using the bar passed to the constructor
 * for the client's whole life.
 */
package com.dk.qingdaobus.network;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * 在进度条上显示网页加载进度，加载完成后隐藏
 */

public class MyWebChromeClient extends WebChromeClient {
    private ProgressBar mProgressBar;

    public MyWebChromeClient(ProgressBar progressBar) {
        mProgressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Any value of 100 or more hides the bar, not only exactly 100.
        if (newProgress >= 100) {
            mProgressBar.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }
}
