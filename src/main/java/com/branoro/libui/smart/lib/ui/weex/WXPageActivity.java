package com.branoro.libui.smart.lib.ui.weex;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.branoro.basecore.ai.b2b.core.scan.ScanCallback;
import com.branoro.basecore.ai.b2b.core.scan.ScanQRCodeActivity;
import com.branoro.basecore.ai.b2b.core.util.AppUtils;
import com.branoro.basecore.ai.b2b.core.util.DensityUtils;
import com.branoro.msmartsdk.R;
import com.taobao.weex.WXSDKInstance;

import java.util.HashMap;
import java.util.Map;

/**
 * 由页面内跳转(navigator push)打开的 Weex 页面: 渲染 Intent 带来的页面地址,按 viewTag 在页面栈中识别
 */
public class WXPageActivity extends AbstractWeexActivity {

    public Toolbar toolbar;
    public TextView centerTitle;
    public TextView rightText;
    public TextView mTipView;
    public String viewTag;
    public String mBundleUrl;
    public ScanCallback mScanCallback;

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

        if (TextUtils.isEmpty(mBundleUrl)) {
            Uri data = getIntent().getData();
            mBundleUrl = data == null ? null : data.toString();
        }
        if (!TextUtils.isEmpty(mBundleUrl)) {
            mWxSdkInstance.setBundleUrl(mBundleUrl);
            renderPageByURL(mBundleUrl);
        }
    }

    private void fireToPage(String event) {
        if (mWxSdkInstance != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("data", "test");
            mWxSdkInstance.fireGlobalEventCallback(event, params);
        }
    }

    @Override
    public String getPageName() {
        return TextUtils.isEmpty(mBundleUrl) ? super.getPageName() : mBundleUrl;
    }

    public void jumpToScanQRCode(@NonNull ScanCallback callback) {
        mScanCallback = callback;
        startActivityForResult(new Intent(this, ScanQRCodeActivity.class), 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == 1101 && data != null && mScanCallback != null) {
            mScanCallback.onScanSuccessed(data.getStringExtra("scanData"));
            mScanCallback = null;
        }
    }

    public void updateShowToolBar(boolean visible) {
        toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void updateTitle(String centerTitleStr, boolean left, boolean right, String rightTitle) {
        centerTitle.setText(centerTitleStr);
        if (right) {
            rightText.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(rightTitle)) {
                rightText.setText("");
                Drawable drawable = getResources().getDrawable(R.mipmap.blue_common_title_more);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                rightText.setCompoundDrawables(null, null, drawable, null);
            } else {
                rightText.setText(rightTitle);
            }
        } else {
            rightText.setVisibility(View.GONE);
        }
    }

    /** 导航栏高度(像素),含状态栏 */
    public int getNavBarHeight() {
        int toolbarHeight = (toolbar != null) ? toolbar.getHeight() : 0;
        if (toolbarHeight <= 0) {
            toolbarHeight = DensityUtils.dp2px(this, 56);
        }
        return toolbarHeight + AppUtils.getStatusBarHeight(this);
    }

    public String getViewTag() {
        return viewTag;
    }

    @Override
    public void onBackPressed() {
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
        WXActivityManager.getInstance().pop(this);
        super.onDestroy();
    }
}
