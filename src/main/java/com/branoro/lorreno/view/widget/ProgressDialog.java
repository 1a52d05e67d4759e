/*
 * TextView that animates a row of dots after a message while it is the one active view. All
 * instances share static state: the active view, the message builder, a dot count, a Handler and
 * one background thread started when the class loads. setStart makes a view active and wakes the
 * thread. The thread edits the shared text once a second and posts a message so the Handler copies
 * that text into the active view. setStop hides the view and clears it as active, after which the
 * thread parks.
 */
package com.branoro.lorreno.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.concurrent.locks.LockSupport;

public class ProgressDialog extends TextView {
    /**
     * Created without a Looper argument, so it is tied to the Looper of the thread that first
     * loads the class; the text updates and the posted show and hide runnables run there.
     */
    public static Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            if (getCurrent() != null) {
                getCurrent().setText(getTextBuilder().toString());
            }
        }
    };
    public static ProgressDialog current = null;

    public static int count = 0;

    public static StringBuilder text = null;

    public static Thread dotsThread = null;

    static {
        // Appends a dot every second to the active view's text, restarting after four dots;
        // parks while no view is active.
        dotsThread = new Thread() {
            @Override
            public void run() {
                super.run();
                while (true) {
                    if (getCurrent() != null) {

                        // Four appends of " ." add 8 characters, so cutting 8 restores the base
                        // text: "Wait" becomes "Wait . . . ." after four ticks, then the fifth
                        // tick trims back to "Wait" and appends to give "Wait .".
                        if (getCount() >= 4) {
                            setCount(0);
                            getTextBuilder().setLength(getTextBuilder().length() - 8);
                        }

                        getTextBuilder().append(" .");
                        incrementCount();

                        getDotsHandler().obtainMessage().sendToTarget();
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Woken by the unpark in setStart; a spurious wake-up just loops back to
                        // the null check.
                        LockSupport.park();
                    }
                }
            }
        };
        dotsThread.start();
    }

    public ProgressDialog(Context context) {
        super(context);
    }

    public ProgressDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressDialog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static int setCount(int c) {
        count = c;
        return count;
    }

    public static ProgressDialog getCurrent() {
        return current;
    }

    public static StringBuilder getTextBuilder() {
        return text;
    }

    public static int getCount() {
        return count;
    }

    public static int incrementCount() {
        return count++;
    }

    public static Handler getDotsHandler() {
        return handler;
    }

    public void setStart(final String test) {
        count = 0;
        // Text and count are replaced even when this view is already active; the thread then
        // continues from the new text on its next tick.
        text = new StringBuilder(test);
        if (current == null || current.hashCode() != hashCode()) {
            handler.post(new Runnable() {
                public void run() {
                    ProgressDialog.this.setVisibility(VISIBLE);
                    setText(getTextBuilder());
                }
            });

            current = this;

            LockSupport.unpark(dotsThread);
        }
    }

    public void setStop() {
        handler.post(new Runnable() {
            public void run() {
                ProgressDialog.this.setVisibility(GONE);
            }
        });

        // Only the active view clears current; stopping any other view just hides it.
        if (current != null && current.hashCode() == hashCode()) {
            current = null;
        }
    }
}
