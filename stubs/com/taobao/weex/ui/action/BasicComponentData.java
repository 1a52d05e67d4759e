/*
 * Stand-in for the Weex SDK (com.taobao.weex, Apache Weex: a JavaScript renderer that no registry
 * serves). A plain host with only the members the project calls; no JavaScript runs.
 */
package com.taobao.weex.ui.action;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** What a component is created from: its ref, type, parent ref, attributes, styles and events. */
public class BasicComponentData {

    public final String mRef;
    public final String mComponentType;
    public final String mParentRef;
    private final Map<String, Object> attrs = new HashMap<>();
    private final Map<String, Object> styles = new HashMap<>();
    private final Set<String> events = new HashSet<>();

    public BasicComponentData(String ref, String componentType, String parentRef) {
        mRef = ref;
        mComponentType = componentType;
        mParentRef = parentRef;
    }

    public String getRef() {
        return mRef;
    }

    public String getComponentType() {
        return mComponentType;
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }

    public Map<String, Object> getStyles() {
        return styles;
    }

    public Set<String> getEvents() {
        return events;
    }

    public void addAttr(Map<String, Object> attrs) {
        if (attrs != null) {
            this.attrs.putAll(attrs);
        }
    }

    public void addStyle(Map<String, Object> styles) {
        if (styles != null) {
            this.styles.putAll(styles);
        }
    }

    public void addEvent(Set<String> events) {
        if (events != null) {
            this.events.addAll(events);
        }
    }
}
