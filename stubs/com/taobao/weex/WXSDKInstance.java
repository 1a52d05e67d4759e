/*
 * Stand-in for the Weex SDK (com.taobao.weex, Apache Weex: a JavaScript renderer that no registry
 * serves). A plain host with only the members the project calls; no JavaScript runs: rendering
 * gives the host an empty root view, and what would go to the page's JavaScript (global and
 * component events) goes to a JSEventListener the host may set.
 */
package com.taobao.weex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.utils.WXFileUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WXSDKInstance {

    /** Receives what the native side sends to the page. */
    public interface JSEventListener {
        /** ref is null for a global event. */
        void onEvent(String ref, String eventName, Map<String, Object> params);
    }

    private static final AtomicInteger sInstanceId = new AtomicInteger();

    private final Context mContext;
    private final String mInstanceId;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, WXModule> mModules = new HashMap<>();
    private IWXRenderListener mRenderListener;
    private JSEventListener mJSEventListener;
    private String mBundleUrl;
    private String mTemplate;
    private String mPageName;
    private boolean mTrackComponent;
    private boolean mDestroyed;
    private View mRootView;

    public WXSDKInstance(Context context) {
        mContext = context;
        mInstanceId = String.valueOf(sInstanceId.incrementAndGet());
        WXSDKManager.getInstance().getWXRenderManager().registerInstance(this);
    }

    public Context getContext() {
        return mContext;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    public void setJSEventListener(JSEventListener listener) {
        mJSEventListener = listener;
    }

    public String getBundleUrl() {
        return mBundleUrl;
    }

    public void setBundleUrl(String bundleUrl) {
        mBundleUrl = bundleUrl;
    }

    public String getTemplate() {
        return mTemplate;
    }

    public String getPageName() {
        return mPageName;
    }

    public View getRootView() {
        return mRootView;
    }

    public void setTrackComponent(boolean trackComponent) {
        mTrackComponent = trackComponent;
    }

    public boolean isDestroy() {
        return mDestroyed;
    }

    /** Renders a page from its JavaScript source; the options' "bundleUrl" becomes the bundle url. */
    public void render(String pageName, String template, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        // The jsonInitData and the render strategy are ignored, and no script runs: a non-empty
        // template alone leads to an empty root and onRenderSuccess, while the Weex SDK runs the
        // template and reports its script errors.
        mPageName = pageName;
        if (options != null && options.get("bundleUrl") != null && TextUtils.isEmpty(mBundleUrl)) {
            mBundleUrl = String.valueOf(options.get("bundleUrl"));
        }
        if (TextUtils.isEmpty(template)) {
            postException("wx_create_instance_error", "template is empty");
            return;
        }
        mTemplate = template;
        postRendered();
    }

    /** Renders the page at a url: a local file or asset is read here, any other url is kept as given. */
    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData, int width, int height, WXRenderStrategy flag) {
        mPageName = pageName;
        mBundleUrl = url;
        if (TextUtils.isEmpty(url)) {
            postException("wx_network_error", "bundle url is empty");
            return;
        }
        // An http or https url is not downloaded here, unlike in the Weex SDK, so it goes straight
        // to a reported success with no template; width and height are ignored.
        String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            String template = WXFileUtils.loadFileOrAsset(path, mContext);
            if (TextUtils.isEmpty(template)) {
                postException("wx_network_error", "cannot load " + url);
                return;
            }
            mTemplate = template;
        }
        postRendered();
    }

    private void postRendered() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    return;
                }
                // The root stays an empty FrameLayout and a size of 0 by 0 is reported, since
                // nothing is laid out; the Weex SDK fills it with the page's views and reports
                // their size.
                mRootView = new FrameLayout(mContext);
                if (mRenderListener != null) {
                    mRenderListener.onViewCreated(WXSDKInstance.this, mRootView);
                    mRenderListener.onRenderSuccess(WXSDKInstance.this, 0, 0);
                }
            }
        });
    }

    private void postException(final String errCode, final String msg) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRenderListener != null && !mDestroyed) {
                    mRenderListener.onException(WXSDKInstance.this, errCode, msg);
                }
            }
        });
    }

    /** Sends a global event to the page. */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        if (mJSEventListener != null && !mDestroyed) {
            mJSEventListener.onEvent(null, eventName, params);
        }
    }

    /** Sends a component event to the page. */
    public void fireEvent(String ref, String type, Map<String, Object> params) {
        if (mJSEventListener != null && !mDestroyed) {
            mJSEventListener.onEvent(ref, type, params);
        }
    }

    /**
     * What the page's require('name').method(args) does: the module registered under that name
     * (one per instance) gets the call on its @JSMethod of that name or alias.
     */
    public Object callModuleMethod(String moduleName, String methodName, Object... args) {
        WXModule module = getModule(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("no module registered as " + moduleName);
        }
        for (Method method : module.getClass().getMethods()) {
            JSMethod jsMethod = method.getAnnotation(JSMethod.class);
            if (jsMethod == null) {
                continue;
            }
            String name = "_".equals(jsMethod.alias()) ? method.getName() : jsMethod.alias();
            if (name.equals(methodName) && method.getParameterTypes().length == (args == null ? 0 : args.length)) {
                try {
                    return method.invoke(module, args);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    throw new RuntimeException(cause);
                }
            }
        }
        throw new IllegalArgumentException("module " + moduleName + " has no JS method " + methodName);
    }

    /** The module of that name for this instance, created on first use. */
    public WXModule getModule(String moduleName) {
        WXModule module = mModules.get(moduleName);
        if (module == null) {
            Class<? extends WXModule> clazz = WXSDKEngine.getModuleClass(moduleName);
            if (clazz == null) {
                return null;
            }
            try {
                module = clazz.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException("cannot create module " + moduleName, e);
            }
            module.mWXSDKInstance = this;
            mModules.put(moduleName, module);
        }
        return module;
    }

    public void onActivityCreate() {
        for (WXModule module : mModules.values()) {
            module.onActivityCreate();
        }
    }

    public void onActivityStart() {
        for (WXModule module : mModules.values()) {
            module.onActivityStart();
        }
    }

    public void onActivityResume() {
        for (WXModule module : mModules.values()) {
            module.onActivityResume();
        }
    }

    public void onActivityPause() {
        for (WXModule module : mModules.values()) {
            module.onActivityPause();
        }
    }

    public void onActivityStop() {
        for (WXModule module : mModules.values()) {
            module.onActivityStop();
        }
    }

    public void onActivityDestroy() {
        for (WXModule module : mModules.values()) {
            module.onActivityDestroy();
        }
        destroy();
    }

    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        for (WXModule module : mModules.values()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (WXModule module : mModules.values()) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void destroy() {
        if (!mDestroyed) {
            mDestroyed = true;
            mModules.clear();
            mRenderListener = null;
            WXSDKManager.getInstance().getWXRenderManager().removeInstance(this);
        }
    }
}
