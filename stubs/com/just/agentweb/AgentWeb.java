/*
 * Stand-in for AgentWeb (com.just.agentweb:agentweb 4.x, jcenter only; not served here): a framework
 * WebView put into the given parent, JavaScript and DOM storage on, pages opened inside it (other
 * schemes go to the system), a thin progress bar on top when useDefaultIndicator, the app's
 * WebChromeClient attached. handleKeyEvent goes back in the page history on the back key.
 */
package com.just.agentweb;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Builds a WebView inside a FrameLayout through a chain of builders: with, then setAgentWebParent,
 * then optionally useDefaultIndicator and setWebChromeClient, then createAgentWeb. The constructor
 * configures the WebView and adds the frame to the parent, so the view is in the layout before go
 * loads any page. The chrome client and the progress bar are linked through the client's
 * package-private indicator field.
 */
public class AgentWeb {
    private final WebView webView;
    private final WebLifeCycle lifeCycle;

    private AgentWeb(CommonBuilder builder) {
        final Activity activity = builder.activity;
        webView = new WebView(activity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                if ("http".equals(scheme) || "https".equals(scheme)) return false;
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException ignored) {
                }
                return true;
            }
        });
        WebChromeClient chrome = builder.chromeClient != null ? builder.chromeClient : new WebChromeClient();
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        if (builder.indicator) {
            ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(100);
            bar.getProgressDrawable().setColorFilter(Color.rgb(0x1a, 0xad, 0x19), PorterDuff.Mode.SRC_IN);
            frame.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (3 * activity.getResources().getDisplayMetrics().density), Gravity.TOP));
            bar.setVisibility(View.GONE);
            chrome.indicator = bar;
        }
        webView.setWebChromeClient(chrome);
        if (builder.layoutParams != null) {
            builder.parent.addView(frame, builder.layoutParams);
        } else {
            builder.parent.addView(frame);
        }
        lifeCycle = new WebLifeCycle(webView);
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public WebView getWebView() {
        return webView;
    }

    public WebLifeCycle getWebLifeCycle() {
        return lifeCycle;
    }

    /** Goes back in the page history on the back key; false when there is nothing to go back to. */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public static class AgentBuilder {
        private final Activity activity;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public IndicatorBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            CommonBuilder common = new CommonBuilder(activity, parent, layoutParams);
            return new IndicatorBuilder(common);
        }
    }

    public static class IndicatorBuilder {
        private final CommonBuilder common;

        IndicatorBuilder(CommonBuilder common) {
            this.common = common;
        }

        public CommonBuilder useDefaultIndicator() {
            common.indicator = true;
            return common;
        }
    }

    public static class CommonBuilder {
        final Activity activity;
        final ViewGroup parent;
        final ViewGroup.LayoutParams layoutParams;
        boolean indicator;
        WebChromeClient chromeClient;

        CommonBuilder(Activity activity, ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.activity = activity;
            this.parent = parent;
            this.layoutParams = layoutParams;
        }

        public CommonBuilder setWebChromeClient(WebChromeClient client) {
            this.chromeClient = client;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            return new PreAgentWeb(new AgentWeb(this));
        }
    }
}
