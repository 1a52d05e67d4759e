/*
 * Stand-in for the parkingwang keyboard's KeyboardInputController (jcenter only; not served here):
 * binds a button that switches the InputView between ordinary and new-energy plates
 * (bindLockTypeProxy) and tells the proxy of every switch.
 */
package com.parkingwang.keyboard;

import android.view.View;
import android.widget.Button;

import com.parkingwang.keyboard.view.InputView;

public class KeyboardInputController {
    /** The view that switches the plate type. */
    public interface LockNewEnergyProxy {
        void setOnClickListener(View.OnClickListener listener);

        void onNumberTypeChanged(boolean isNewEnergyType);
    }

    public static class ButtonProxyImpl implements LockNewEnergyProxy {
        private final Button button;

        public ButtonProxyImpl(Button button) {
            this.button = button;
        }

        @Override
        public void setOnClickListener(View.OnClickListener listener) {
            button.setOnClickListener(listener);
        }

        @Override
        public void onNumberTypeChanged(boolean isNewEnergyType) {
        }
    }

    private InputView inputView;
    private LockNewEnergyProxy proxy;
    private boolean debug;

    void attach(InputView view) {
        this.inputView = view;
    }

    void typeChanged() {
        if (proxy != null && inputView != null) proxy.onNumberTypeChanged(inputView.isNewEnergy());
    }

    public KeyboardInputController setDebugEnabled(boolean enabled) {
        this.debug = enabled;
        return this;
    }

    public KeyboardInputController bindLockTypeProxy(LockNewEnergyProxy proxy) {
        this.proxy = proxy;
        proxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputView != null) inputView.setNewEnergy(!inputView.isNewEnergy());
            }
        });
        return this;
    }
}
