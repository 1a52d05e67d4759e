/*
 * Stand-in for the Weex SDK (com.taobao.weex, Apache Weex: a JavaScript renderer that no registry
 * serves). A plain host with only the members the project calls; no JavaScript runs.
 */
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.CSSShorthand;
import com.taobao.weex.layout.ContentBoxMeasurement;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.utils.WXUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A native view that a page declares as a tag. createView builds the host view, then applies the
 * attributes and styles (setProperty first, then the @WXComponentProp setter of that name) and
 * registers the events; fireEvent sends an event back to the page.
 */
public abstract class WXComponent<T extends View> {

    public static final int TYPE_COMMON = 0;
    public static final int TYPE_VIRTUAL = 1;

    private final WXSDKInstance mInstance;
    private final WXVContainer mParent;
    private final BasicComponentData mBasicComponentData;
    private final int mType;
    private final Set<String> mEvents = new HashSet<>();
    private T mHost;
    private ContentBoxMeasurement mContentBoxMeasurement;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        this(instance, parent, TYPE_COMMON, basicComponentData);
    }

    public WXComponent(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        mInstance = instance;
        mParent = parent;
        mType = type;
        mBasicComponentData = basicComponentData;
    }

    /** Builds the host view, applies attributes and styles and registers the events of the data. */
    public final T createView() {
        if (mHost == null) {
            mHost = initComponentHostView(getContext());
            if (mBasicComponentData != null) {
                updateProperties(mBasicComponentData.getStyles());
                updateProperties(mBasicComponentData.getAttrs());
                for (String event : mBasicComponentData.getEvents()) {
                    addEvent(event);
                }
            }
        }
        return mHost;
    }

    /**
     * This stub returns null, while the Weex SDK declares this method abstract; a subclass that
     * does not override it gets a null host, and setPadding then does nothing.
     */
    protected T initComponentHostView(Context context) {
        return null;
    }

    /** Applies each entry through setProperty, else through the @WXComponentProp setter. */
    public void updateProperties(Map<String, Object> props) {
        if (props == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : props.entrySet()) {
            if (!setProperty(entry.getKey(), entry.getValue())) {
                invokePropSetter(entry.getKey(), entry.getValue());
            }
        }
    }

    protected boolean setProperty(String key, Object param) {
        return false;
    }

    private void invokePropSetter(String name, Object value) {
        for (Method method : getClass().getMethods()) {
            WXComponentProp prop = method.getAnnotation(WXComponentProp.class);
            if (prop == null || !prop.name().equals(name) || method.getParameterTypes().length != 1) {
                continue;
            }
            Class<?> type = method.getParameterTypes()[0];
            Object arg;
            if (type == String.class) {
                arg = WXUtils.getString(value, null);
            } else if (type == int.class || type == Integer.class) {
                arg = WXUtils.getInt(value);
            } else if (type == float.class || type == Float.class) {
                arg = WXUtils.getFloat(value);
            } else if (type == boolean.class || type == Boolean.class) {
                arg = WXUtils.getBoolean(value, false);
            } else {
                arg = value;
            }
            try {
                method.invoke(this, arg);
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new RuntimeException("set property " + name + " failed", e);
            }
            return;
        }
    }

    public void addEvent(String type) {
        if (type != null) {
            mEvents.add(type);
        }
    }

    public void removeEvent(String type) {
        mEvents.remove(type);
    }

    public boolean containsEvent(String type) {
        return mEvents.contains(type);
    }

    /** Sends an event of this component to the page. */
    public void fireEvent(String type, Map<String, Object> params) {
        if (mInstance != null) {
            mInstance.fireEvent(getRef(), type, params);
        }
    }

    /** Sends an event with the DOM changes it caused (applied by the page's renderer). */
    public void fireEvent(String type, Map<String, Object> params, Map<String, Object> domChanges) {
        // The domChanges are dropped in this stub; only the type and params reach the
        // JSEventListener.
        fireEvent(type, params);
    }

    public void fireEvent(String type) {
        fireEvent(type, null);
    }

    protected void setPadding(CSSShorthand padding, CSSShorthand border) {
        if (mHost != null && padding != null) {
            int left = (int) (padding.get(CSSShorthand.EDGE.LEFT) + (border == null ? 0 : border.get(CSSShorthand.EDGE.LEFT)));
            int top = (int) (padding.get(CSSShorthand.EDGE.TOP) + (border == null ? 0 : border.get(CSSShorthand.EDGE.TOP)));
            int right = (int) (padding.get(CSSShorthand.EDGE.RIGHT) + (border == null ? 0 : border.get(CSSShorthand.EDGE.RIGHT)));
            int bottom = (int) (padding.get(CSSShorthand.EDGE.BOTTOM) + (border == null ? 0 : border.get(CSSShorthand.EDGE.BOTTOM)));
            mHost.setPadding(left, top, right, bottom);
        }
    }

    public void setContentBoxMeasurement(ContentBoxMeasurement measurement) {
        mContentBoxMeasurement = measurement;
    }

    public ContentBoxMeasurement getContentBoxMeasurement() {
        return mContentBoxMeasurement;
    }

    public T getHostView() {
        return mHost;
    }

    public Context getContext() {
        return mInstance == null ? null : mInstance.getContext();
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public String getInstanceId() {
        return mInstance == null ? null : mInstance.getInstanceId();
    }

    public String getRef() {
        return mBasicComponentData == null ? null : mBasicComponentData.getRef();
    }

    public String getComponentType() {
        return mBasicComponentData == null ? null : mBasicComponentData.getComponentType();
    }

    public WXVContainer getParent() {
        return mParent;
    }

    public int getType() {
        return mType;
    }

    public void destroy() {
        if (mContentBoxMeasurement != null) {
            mContentBoxMeasurement.destroy();
        }
        mHost = null;
    }
}
