/*
 * A clickable text span that draws in a fixed link colour with no underline. On click it sends an
 * intent limited to the SDK host app's package, with the web-view action and the URL and title as
 * extras.
 */
package com.branoro.libui.smart.lib.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.branoro.msmartsdk.R;
import com.branoro.msmartsdk.access.SDKContext;

public class CustomUrlSpan extends ClickableSpan {
    public Context mContext;
    public String mUrl;
    public String mTitle;

    public CustomUrlSpan(Context context, String title, String url) {
        mContext = context;
        mTitle = title;
        mUrl = url;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent();
        intent.setPackage(SDKContext.getInstance().getContext().getPackageName());
        intent.setAction("android.intent.category.WEB_VIEW");
        intent.putExtra("key_web_url", mUrl);
        intent.putExtra("key_webview_title", mTitle);
        mContext.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super is not called, so ClickableSpan's own styling is not applied, and the fixed colour
        // is used with no underline.
        ds.setColor(mContext.getResources().getColor(R.color.auto_link_view_color));
        ds.setUnderlineText(false);
    }
}
