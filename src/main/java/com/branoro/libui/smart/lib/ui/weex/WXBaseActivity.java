/*
 * Base activity for Weex screens. Each instance gets a random 32-character hex id in
 * initViewsAndEvents. WXActivityManager compares that id with its top entry, so event 2119
 * triggers goToSecurityVerify only in the top activity. One LoadingDialog per activity is created
 * lazily and reused.
 */
package com.branoro.libui.smart.lib.ui.weex;

import android.text.TextUtils;

import com.branoro.basecore.ai.b2b.core.base.SmartBaseActivity;
import com.branoro.libui.smart.lib.ui.dialog.LoadingDialog;
import com.branoro.libui.smart.lib.ui.eventbus.EventCenter;
import com.branoro.msmartsdk.R;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.UUID;

/**
 * description WXActvitiy基础类主要有两个功能
 *             1.加载Loading页面：showLoadingDialog/dismissLoadingDialog
 *             2.处理通信事件：onEventComing
 */
public abstract class WXBaseActivity extends SmartBaseActivity {

    public LoadingDialog loadingDialog;
    /**
     * Null until initViewsAndEvents runs; TextUtils.equals treats two nulls as equal in
     * onEventComing.
     */
    public String mWXIndexUuid = null;

    public String getWXIndexUuid() {
        return mWXIndexUuid;
    }

    @Override
    public void initViewsAndEvents() {
        super.initViewsAndEvents();
        // A 36-character UUID string minus its four hyphens leaves 32 hex characters.
        mWXIndexUuid = UUID.randomUUID().toString().replace("-","");
    }

    public void showLoadingDialog(String tip) {

        if (loadingDialog == null) {

            loadingDialog = new LoadingDialog(this);
        }

        // A null or empty tip falls back to the default loading string; calling again while the
        // dialog is shown only updates the tip.
        loadingDialog.setTip(TextUtils.isEmpty(tip) ? this.getString(R.string.loading) : tip);

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        // Any exception thrown while dismissing is logged rather than propagated.
        try {
            if ((loadingDialog != null) && (loadingDialog.isShowing())) {
                loadingDialog.dismiss();
            }
        }
        catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
    }


    @Override
    public void onEventComing(EventCenter eventCenter) {
        super.onEventComing(eventCenter);

        int eventCode=eventCenter.getEventCode();
        // 安全验证事件，只由栈顶的WXActivity处理
        if(eventCode== 2119){
            LogUtils.d("VerifySecurity", "onEventComing()    Verify Security!");
            String topWxActivityUuid=WXActivityManager.getInstance().getTopWXActivityUuid();
            if(TextUtils.equals(getWXIndexUuid(), topWxActivityUuid)) {
                goToSecurityVerify();
            }
        }

    }
}
