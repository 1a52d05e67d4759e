/*
 * Switches a target view's area between a loading layout, message layouts for empty, no-network
 * and error states, and the original content, all through an IVaryViewHelper. Each show method
 * inflates a fresh layout, fills its text and icon, may attach a click listener to the whole
 * layout, and then hands it to the helper to display. restore asks the helper to bring back the
 * original view.
 */
package com.branoro.libui.smart.lib.ui.loading;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.libui.smart.lib.ui.utils.CommonUtils;
import com.branoro.msmartsdk.R;

public class VaryViewHelperController {
    public IVaryViewHelper helper;

    public VaryViewHelperController(IVaryViewHelper helper) {
        super();
        this.helper = helper;
    }

    /**
     * Builds a VaryViewHelper on the given view, so that view is the content the state layouts
     * take the place of.
     */
    public VaryViewHelperController(View view) {
        this(new VaryViewHelper(view));
    }

    public void showLoading(String msg) {
        View layout = helper.inflate(R.layout.loading);

        // With an empty message the loading layout keeps whatever text its XML defines.
        if (!CommonUtils.isEmpty(msg)) {
            ((TextView) (layout.findViewById(R.id.loading_msg))).setText(msg);
        }

        helper.showLayout(layout);

    }

    public void showEmpty(String msg, View.OnClickListener onClickListener) {
        View layout = helper.inflate(R.layout.message);

        TextView textView = ((TextView) layout.findViewById(R.id.message_info));
        if (!CommonUtils.isEmpty(msg)) {
            textView.setText(msg);
        } else {
            // An empty msg falls back to the shared empty-state string resource, so the message
            // line is never left blank.
            textView.setText(helper.getContext().getResources().getString(R.string.common_empty_msg));
        }

        ((ImageView) layout.findViewById(R.id.message_icon)).setImageResource(R.mipmap.ic_exception);

        // The listener goes on the whole inflated layout, so a tap anywhere on the message screen
        // triggers it, for example to retry; a null listener leaves the layout without one.
        if (onClickListener != null) {
            layout.setOnClickListener(onClickListener);
        }

        helper.showLayout(layout);
    }


    public void showNetworkError(View.OnClickListener onClickListener) {
        View layout = helper.inflate(R.layout.message);

        TextView textView = ((TextView) layout.findViewById(R.id.message_info));
        // No caller text is accepted here: the no-network message always comes from the string
        // resource.
        textView.setText(helper.getContext().getResources().getString(R.string.common_no_network_msg));

        ((ImageView) layout.findViewById(R.id.message_icon)).setImageResource(R.mipmap.ic_exception);

        if (onClickListener != null) {
            layout.setOnClickListener(onClickListener);
        }

        helper.showLayout(layout);

    }

    public void showError(String msg, View.OnClickListener onClickListener) {
        View layout = helper.inflate(R.layout.message);

        TextView textView = ((TextView) layout.findViewById(R.id.message_info));
        if (!CommonUtils.isEmpty(msg)) {
            textView.setText(msg);
        } else {
            textView.setText(helper.getContext().getResources().getString(R.string.common_error_msg));
        }
        ((ImageView) layout.findViewById(R.id.message_icon)).setImageResource(R.mipmap.ic_error);

        if (onClickListener != null) {
            layout.setOnClickListener(onClickListener);
        }

        helper.showLayout(layout);

    }

    public void restore() {
        helper.restoreView();
    }

}
