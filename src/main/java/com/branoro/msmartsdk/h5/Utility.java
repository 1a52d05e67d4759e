package com.branoro.msmartsdk.h5;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Small helpers of the H5 side: message ids for requests, the soft keyboard.
 */
public class Utility {

    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    /**
     * A message id unique for this user: user id, time in ms and a sequence number.
     */
    public static String getMsgId(String userId) {
        return (userId == null ? "" : userId) + System.currentTimeMillis() + (SEQUENCE.incrementAndGet() % 1000);
    }

    /**
     * Focuses the view and opens the soft keyboard for it.
     */
    public static void showSystemKeyBoard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
