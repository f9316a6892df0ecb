/*
 * Shows a fixed web page in a WebView with JavaScript enabled, covering the load with a loader
 * dialog. The dialog is shown before loadUrl. hideProgressDialog removes it when the page
 * finishes, when a resource or HTTP error is reported, and when the activity is destroyed. The
 * back icon simply finishes the activity.
 */
package com.lanvaria.satvaras984877;

import Webservice.BaseFragmentActivity;
import Webservice.CustomLoaderDialog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

public class ActivityKnowHow extends BaseFragmentActivity implements View.OnClickListener {
    private ActivityKnowHow mActivity;
    private ImageView ivBack;
    private WebView webView;
    private CustomLoaderDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_know_how);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;
        findViews();
    }

    private void findViews() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        webView = (WebView) findViewById(R.id.webView);
        ivBack.setOnClickListener(this);


        dialog = new CustomLoaderDialog(mActivity);
        // Shown before the client is attached and the URL is loaded, so the whole load is covered.
        dialog.show(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                hideProgressDialog();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                hideProgressDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgressDialog();
            }
        });


        // JavaScript must be enabled before loadUrl so that it applies to the first page load.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("http://www.juiceshop.example");

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                mActivity.finish();
                break;
        }
    }

    /**
     * Checks both null and visibility, so the repeated calls from several callbacks and onDestroy
     * hide the dialog only once.
     */
    public void hideProgressDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.hide();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the loader if the activity is destroyed while the page is still loading.
        hideProgressDialog();
    }
}
