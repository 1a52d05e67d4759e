/*
 * Hosts a Weex page inside an activity. initViewsAndEvents creates a WXSDKInstance with this
 * activity registered as its render listener. renderPage or renderPageByURL then loads a template
 * or bundle URL into that instance, and setContainer must have been called first. When Weex
 * reports its view, onViewCreated lets the analyzer delegate wrap it and makes it the container's
 * only child. Lifecycle callbacks are forwarded to the instance and the delegate when they exist,
 * and onResume installs this activity's NavigatorAdapter as the engine-wide nav bar setter, so the
 * most recently resumed activity handles navigator pushes.
 */
package com.branoro.libui.smart.lib.ui.weex;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.branoro.basecore.ai.b2b.core.scan.ScanCallback;
import com.branoro.basecore.ai.b2b.core.scan.ScanQRCodeActivity;
import com.branoro.basecore.ai.b2b.core.util.AppUtils;
import com.branoro.basecore.ai.b2b.core.util.DensityUtils;
import com.branoro.libui.smart.lib.ui.weex.util.AssertUtil;
import com.branoro.libui.smart.lib.ui.weex.util.ScreenUtil;
import com.branoro.msmartsdk.R;
import com.branoro.msmartsdk.access.SDKContext;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.appfram.navigator.IActivityNavBarSetter;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.utils.WXLogUtils;
import com.taobao.weex.utils.WXUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 抽象Weex的Activity
 */
public abstract class AbstractWeexActivity extends WXBaseActivity implements IWXRenderListener{
    /**
     * Also returned by getPageName, so it is the default page name passed to both render calls.
     */
    public static final String TAG = "AbstractWeexActivity";
    /**
     * Receives the rendered Weex view; it must be set through setContainer before rendering, or
     * both render methods throw.
     */
    public ViewGroup mContainer;


    /**
     * Replaced by createWeexInstance and set to null by destoryWeexInstance, which is why every
     * lifecycle callback null-checks it.
     */
    public WXSDKInstance mWxSdkInstance;
    public WXAnalyzerDelegate mWxAnalyzerDelegate;
    public NavigatorAdapter navigatorAdapter;
    public Toolbar toolbar;
    public TextView centerTitle;
    public TextView rightText;
    /**
     * Set by jumpToScanQRCode and kept while the scan activity started with request code 100 is
     * open.
     */
    public ScanCallback mScanCallback = null;
    /**
     * Records the last value passed to updateShowToolBar; the toolbar's own visibility is changed
     * alongside it.
     */
    public boolean mIsShowToolBar;

    public final ViewGroup getContainer() {
        return this.mContainer;
    }

    /**
     * The callback is stored before the launch so it is still held when the result for request
     * code 100 comes back; a second call replaces the earlier callback.
     */
    public void jumpToScanQRCode(@NonNull ScanCallback callback) {
        mScanCallback = callback;
        Intent intent = new Intent(this, ScanQRCodeActivity.class);
        startActivityForResult(intent, 100);
    }

    /**
     * 设备是否展示Android端的toolbar,
     *
     * @param visible true 显示
     */
    public void updateShowToolBar(boolean visible) {
        mIsShowToolBar = visible;
        int visibilty = visible ? View.VISIBLE : View.GONE;
        // GONE rather than INVISIBLE, so a hidden toolbar takes no layout space; the toolbar must
        // already be bound, since it is not null-checked here.
        toolbar.setVisibility(visibilty);
    }

    /**
     * When right is true, rightTitle is shown as text if it is non-empty; otherwise the text is
     * cleared and the more icon is shown as a right compound drawable. When right is false, the
     * right view is hidden.
     */
    public void updateTitle(String centerTitleStr, boolean left, boolean right, String rightTitle) {
        centerTitle.setText(centerTitleStr);
        if (right) {
            rightText.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(rightTitle)) {
                rightText.setText("");
                Drawable drawable = getResources().getDrawable(R.mipmap.blue_common_title_more);
                // setCompoundDrawables draws with the bounds already on the drawable, so they are
                // set here to its natural minimum size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                rightText.setCompoundDrawables(null, null, drawable, null);
            } else {
                rightText.setText(rightTitle);
            }
        } else {
            rightText.setVisibility(View.GONE);
        }
    }

    /**
     * 获取导航栏高度
     *
     * @return 单位：pix
     */
    public int getNavBarHeight() {
        // Falls back to 56dp when the toolbar is null or has not been laid out yet (height 0). For
        // example, at density 3.0 this gives 168 px; with a 72 px status bar the method returns
        // 240.
        int toolbarHeight = (toolbar != null) ? toolbar.getHeight() : 0;
        if (toolbarHeight <= 0) {
            toolbarHeight = DensityUtils.dp2px(this, 56);
        }
        return toolbarHeight + AppUtils.getStatusBarHeight(this);
    }

    @Override
    public void initViewsAndEvents() {
        // The Weex instance is created before the analyzer delegate. The navigatorAdapter is also
        // created here, so onResume only installs a non-null adapter after this method has run.
        super.initViewsAndEvents();
        createWeexInstance();
        mWxAnalyzerDelegate = new WXAnalyzerDelegate(this);
        mWxAnalyzerDelegate.onCreate();
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        navigatorAdapter = new NavigatorAdapter();
    }

    public void createWeexInstance(){
        // Releasing any earlier instance first means a second call, for example a reload, does not
        // leave the old instance attached to this listener.
        destoryWeexInstance();
        mWxSdkInstance = new WXSDKInstance(this);
        mWxSdkInstance.registerRenderListener(this);
    }

    public void destoryWeexInstance() {
        if (mWxSdkInstance != null) {
            // The listener is unregistered before destroy so the old instance cannot call back
            // into this activity while it shuts down.
            mWxSdkInstance.registerRenderListener(null);
            mWxSdkInstance.destroy();
            mWxSdkInstance = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mWxSdkInstance != null) {
            mWxSdkInstance.onActivityStart();
        }

        if(mWxAnalyzerDelegate != null){
            mWxAnalyzerDelegate.onStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWxSdkInstance != null) {
            mWxSdkInstance.onActivityPause();
        }
        if(mWxAnalyzerDelegate != null){
            mWxAnalyzerDelegate.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mWxSdkInstance != null) {
            mWxSdkInstance.onActivityStop();
        }

        if(mWxAnalyzerDelegate != null){
            mWxAnalyzerDelegate.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWxSdkInstance != null) {
            mWxSdkInstance.onActivityDestroy();
        }
        if(mWxAnalyzerDelegate != null){
            mWxAnalyzerDelegate.onDestroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWxSdkInstance != null) {
            mWxSdkInstance.onActivityResume();
        }
        if(mWxAnalyzerDelegate != null){
            mWxAnalyzerDelegate.onResume();
        }
        /**
         *  自定义的nativeNav的Adapter
         */
        WXSDKEngine.setActivityNavBarSetter(navigatorAdapter);
    }

    /**
     * When the delegate returns a non-null wrapper, that wrapper is shown instead of Weex's view.
     * removeAllViews keeps only the newest render in the container, and if there is no container
     * the view is not attached.
     */
    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        View wrappedView = null;
        if(mWxAnalyzerDelegate != null){
            wrappedView = mWxAnalyzerDelegate.onWeexViewCreated(instance, view);
        }
        if(wrappedView != null){
            view = wrappedView;
        }
        if (getContainer() != null) {
            getContainer().removeAllViews();
            getContainer().addView(view);
        }
    }

    @Override
    @CallSuper
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        if(mWxAnalyzerDelegate != null){
            mWxAnalyzerDelegate.onWeexRenderSuccess(instance);
        }
        // The activity-create event reaches the instance only after a successful render, and it
        // goes to the current field instance rather than to the instance argument.
        mWxSdkInstance.onActivityCreate();
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {

    }

    @Override
    @CallSuper
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        if(mWxAnalyzerDelegate != null){
            mWxAnalyzerDelegate.onException(instance, errCode, msg);
        }
    }

    @Override
    @CallSuper
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The delegate gets the key first; if it consumes the key, the default handling is
        // skipped.
        if(mWxAnalyzerDelegate != null && mWxAnalyzerDelegate.onKeyUp(keyCode, event)){
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void renderPage(String template, String pageName) {
        renderPage(template, pageName, null);
    }

    public void renderPageByURL(String bundleUrl) {
        renderPageByURL(bundleUrl, null);
    }

    public final void setContainer(ViewGroup container) {
        this.mContainer = container;
    }

    /**
     * template is the JS source, while pageName is only recorded as the bundleUrl option. If the
     * template's banner parses and contains a digest, that digest is added as bundleDigest. Any
     * parse failure is swallowed, so rendering still goes ahead without it.
     */
    public void renderPage(final String template, String pageName, String jsonInitData) {
        AssertUtil.throwIfNull(this.getContainer(), new RuntimeException("Can't render page, container is null"));
        Map<String, Object> options = new HashMap<>();
        options.put("bundleUrl", pageName);
        try {
            JSONObject object = JSON.parseObject(WXUtils.getBundleBanner(template));
            String digest = null;
            if (object != null) {
                digest = object.getString("digest");
            }
            if (digest != null) {
                options.put("bundleDigest", digest);
            }
        } catch(Throwable e){
        }
        //V8文件配置
        String path = WXEnvironment.getFilesDir(getApplicationContext())
                + File.separator;
        path += "v8";
        // The resulting code cache path is the Weex files directory, then v8, then a trailing
        // separator.
        options.put("codeCachePath", path + File.separator);
        mWxSdkInstance.setTrackComponent(true);
        // Renders asynchronously under getPageName(), which subclasses can override to change the
        // page name.
        mWxSdkInstance.render(getPageName(), template, options, jsonInitData, WXRenderStrategy.APPEND_ASYNC);
    }

    public String getPageName() {
        return TAG;
    }

    public void renderPageByURL(final String bundleUrl, String jsonInitData) {
        AssertUtil.throwIfNull(this.getContainer(), new RuntimeException("Can't render page, container is null"));
        Map<String, Object> options = new HashMap<>();
        options.put("bundleUrl", bundleUrl);
        mWxSdkInstance.setTrackComponent(true);
        // Weex loads the bundle itself from the URL, using the full display width and height as
        // the viewport.
        mWxSdkInstance.renderByUrl(getPageName(), bundleUrl,options,jsonInitData, ScreenUtil.getDisplayWidth(this), ScreenUtil.getDisplayHeight(this),WXRenderStrategy.APPEND_ASYNC);
    }
    /**
     * You can override this method to set parameters for new intent
     * @param intent
     */
    public void putExtra(Intent intent){

    }
    /**
     * Only push does any work. Every other method returns false without acting.
     */
    public class NavigatorAdapter implements IActivityNavBarSetter {
        /**
         * Private, so only the enclosing activity creates it, in initViewsAndEvents.
         */
        private NavigatorAdapter() {
        }

        @Override
        public boolean push(String params) {
            if (TextUtils.isEmpty(params)) {
                return true;
            }
            try {
                JSONObject paramMap = JSON.parseObject(params);
                String url = paramMap.getString("url");
                String tag = paramMap.getString("viewTag");
                if (TextUtils.isEmpty(url)) {
                    return true;
                }
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                Uri.Builder builder = uri.buildUpon();
                if(TextUtils.isEmpty(scheme)){
                    builder.scheme("http");
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
                intent.setAction(Intent.ACTION_VIEW);
                // Restricting the intent to the host application's package keeps the http view
                // intent from resolving to activities outside the app.
                intent.setPackage(SDKContext.getInstance().getContext().getPackageName());
                intent.putExtra("instanceId", mWxSdkInstance.getInstanceId());
                // The raw url is stored as given, before any scheme was added to the intent's data
                // URI.
                intent.putExtra("weex_bundle_url", url);
                intent.putExtra("viewTag",tag);
                //You can override this method to set parameters for new intent
                putExtra(intent);
                // Started through the Weex instance's context rather than directly from this
                // activity.
                mWxSdkInstance.getContext().startActivity(intent);
            } catch (Exception e) {
                WXLogUtils.eTag("AbstractWeexActivity",e);
            }
            return true;
        }

        @Override
        public boolean pop(String s) {
            return false;
        }

        @Override
        public boolean setNavBarRightItem(String s) {
            return false;
        }

        @Override
        public boolean clearNavBarRightItem(String s) {
            return false;
        }

        @Override
        public boolean setNavBarLeftItem(String s) {
            return false;
        }

        @Override
        public boolean clearNavBarLeftItem(String s) {
            return false;
        }

        @Override
        public boolean setNavBarMoreItem(String s) {
            return false;
        }

        @Override
        public boolean clearNavBarMoreItem(String s) {
            return false;
        }

        @Override
        public boolean setNavBarTitle(String s) {
            return false;
        }


    }
}
