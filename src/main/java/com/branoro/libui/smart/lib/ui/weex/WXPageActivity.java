/*
 * Hosts a Weex page opened by in-app navigation: it reads the view tag and bundle URL from the
 * extras, sets up a hidden toolbar whose buttons forward clicks to the page as global events, and
 * renders the URL. It joins WXActivityManager's stack during setup and leaves it in onDestroy. A
 * tip view shows render errors and is hidden again on success.
 */
package com.branoro.libui.smart.lib.ui.weex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.branoro.msmartsdk.R;
import com.taobao.weex.WXSDKInstance;

import java.util.HashMap;
import java.util.Map;

/**
 * 由页面内跳转(navigator push)打开的 Weex 页面: 渲染 Intent 带来的页面地址,按 viewTag 在页面栈中识别
 */
public class WXPageActivity extends AbstractWeexActivity {

    public TextView mTipView;
    public String viewTag;
    public String mBundleUrl;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_entry;
    }

    @Override
    public void getBundleExtras(Bundle extras) {
        viewTag = extras.getString("viewTag");
        mBundleUrl = extras.getString("weex_bundle_url");
    }

    @Override
    public void initViewsAndEvents() {
        super.initViewsAndEvents();
        setContainer((android.view.ViewGroup) findViewById(R.id.index_container));
        // Pushed here and popped in onDestroy, so the manager's stack holds this activity only
        // while it lives.
        WXActivityManager.getInstance().push(this);
        mTipView = findViewById(R.id.index_tip);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_blue_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fireToPage("leftBtnClick");
            }
        });
        toolbar.setVisibility(View.GONE);
        centerTitle = toolbar.findViewById(R.id.tv_title);
        rightText = toolbar.findViewById(R.id.tv_right);
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fireToPage("rightBtnClick");
            }
        });

        // Falls back to the Intent's data URI when the extras carry no URL; with neither, nothing
        // is rendered.
        if (TextUtils.isEmpty(mBundleUrl)) {
            Uri data = getIntent().getData();
            mBundleUrl = data == null ? null : data.toString();
        }
        if (!TextUtils.isEmpty(mBundleUrl)) {
            mWxSdkInstance.setBundleUrl(mBundleUrl);
            renderPageByURL(mBundleUrl);
        }
    }

    /**
     * Sends the event to the page with a fixed payload {data: test}; does nothing when there is no
     * Weex instance.
     */
    private void fireToPage(String event) {
        if (mWxSdkInstance != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("data", "test");
            mWxSdkInstance.fireGlobalEventCallback(event, params);
        }
    }

    @Override
    public String getPageName() {
        // The bundle URL doubles as the page name when present.
        return TextUtils.isEmpty(mBundleUrl) ? super.getPageName() : mBundleUrl;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100 answered with result 1101 and data delivers the scanData extra; the
        // callback is then cleared so it runs at most once.
        if (requestCode == 100 && resultCode == 1101 && data != null && mScanCallback != null) {
            mScanCallback.onScanSuccessed(data.getStringExtra("scanData"));
            mScanCallback = null;
        }
    }

    public String getViewTag() {
        return viewTag;
    }

    @Override
    public void onBackPressed() {
        // The page hears leftBtnClick before the activity finishes, just as with the toolbar back
        // button.
        fireToPage("leftBtnClick");
        super.onBackPressed();
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        super.onException(instance, errCode, msg);
        if (mTipView != null) {
            mTipView.setVisibility(View.VISIBLE);
            mTipView.setText("render error: error code = " + errCode + " && error message :" + msg);
        }
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        super.onRenderSuccess(instance, width, height);
        if (mTipView != null) {
            mTipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Pops before super.onDestroy so the stack drops this page before teardown.
        WXActivityManager.getInstance().pop(this);
        super.onDestroy();
    }
}
