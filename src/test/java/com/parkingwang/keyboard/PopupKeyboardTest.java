package com.parkingwang.keyboard;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.FrameLayout;

import com.parkingwang.keyboard.view.InputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PopupKeyboardTest {

    @Test
    public void plateIsCompleteWithSevenCharactersAndEightOnceSwitchedToNewEnergy() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InputView input = new InputView(activity);
        Button switchType = new Button(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(input);
        activity.setContentView(root);
        final boolean[] newEnergy = new boolean[1];
        PopupKeyboard keyboard = new PopupKeyboard(activity);
        keyboard.attach(input, activity);
        keyboard.getController().setDebugEnabled(false)
                .bindLockTypeProxy(new KeyboardInputController.ButtonProxyImpl(switchType) {
                    @Override
                    public void onNumberTypeChanged(boolean isNewEnergyType) {
                        newEnergy[0] = isNewEnergyType;
                    }
                });

        input.performFirstFieldView();
        for (String c : new String[]{"粤", "B", "1", "2", "3", "4"}) input.updateSelectedCharAndSelectNext(c);
        assertFalse(input.isCompleted());
        input.updateSelectedCharAndSelectNext("5");
        assertTrue(input.isCompleted());
        assertEquals("粤B12345", input.getNumber());

        switchType.performClick();
        assertTrue(newEnergy[0]);
        assertFalse(input.isCompleted());
        input.updateSelectedCharAndSelectNext("D");
        assertEquals("粤B12345D", input.getNumber());

        input.updateNumber("粤A1234X");
        assertFalse(newEnergy[0]);
        assertTrue(input.isCompleted());
        assertEquals("粤A1234X", input.getNumber());
    }
}
