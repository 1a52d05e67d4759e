package com.branoro.libui.smart.lib.ui.weex.modules;

import com.taobao.weex.bridge.JSCallback;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The JS callbacks the module tests hand a page's method: each answer goes into a list, or into a reference after a prefix. */
public final class JsAnswers {

    private JsAnswers() {
    }

    public static JSCallback into(final List<Object> answers) {
        return new JSCallback() {
            @Override
            public void invoke(Object data) {
                answers.add(data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                answers.add(data);
            }
        };
    }

    public static JSCallback into(final AtomicReference<? super String> answer, final String prefix) {
        return new JSCallback() {
            @Override
            public void invoke(Object data) {
                answer.set(prefix + data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
    }
}
