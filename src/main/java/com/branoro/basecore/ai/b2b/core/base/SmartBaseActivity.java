/*
 * Base activity that creates and binds a presenter before the inherited onCreate runs and tears it
 * down before the inherited onDestroy. onCreate also sets a translucent status bar with dark text
 * and may lock portrait orientation. requestPermissions asks for permissions through RxPermissions
 * and reports once, after every result has arrived. checkPermissions only reads the current grant
 * state without prompting. goToSecurityVerify opens a verify screen chosen by the current security
 * mode.
 */
package com.branoro.basecore.ai.b2b.core.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.branoro.basecore.ai.b2b.core.util.MvpRelationUtil;
import com.branoro.basecore.ai.b2b.core.util.SecurityModeUtils;
import com.branoro.basecore.ai.b2b.core.util.StatusBarCustomUtil;
import com.branoro.libui.smart.lib.ui.base.BaseAppCompatActivity;
import com.branoro.libui.smart.lib.ui.eventbus.EventCenter;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定Presenter并提供权限请求的基础Activity
 *
 * @param <P> 表示层的接口类
 */
public abstract class SmartBaseActivity<P extends BasePresenter> extends BaseAppCompatActivity {

    /**
     * Set by initMvp and null if no presenter was resolved; cleared in onDestroy.
     */
    public P mPresenter;

    @Override
    public int getContentViewLayoutID() {
        return 0;
    }


    /**
     * 获取Intent传的值，如果有值则出发此方法,
     */
    @Override
    public void getBundleExtras(Bundle extras) {

    }

    @Override
    public boolean toggleOverridePendingTransition(){
        return false;
    }

    @Override
    public TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    /**
     * 控制窗口是否是透明的，默认不透明
     * @return
     */
    @Override
    public boolean isWindowTranslucent() {
        return false;
    }

    @Override
    public boolean isLoadDefaultTitleBar() {
        return false;
    }

    @Override
    public boolean isBindEventBusHere() {
        return false;
    }

    @Override
    public void onEventComing(EventCenter eventCenter) {

    }

    @Override
    public void initViewsAndEvents() {
        mContext = this;
        // Uses the concrete subclass's name, so the permission log lines below carry the real
        // screen's tag.
        TAG = getClass().getSimpleName();

    }

    /**
     * 是否需要适配状态栏
     */
    @Override
    public boolean isApplyStatusBarTranslucency(){
        return false;
    }


    public void initMvp(){
        // This activity is passed to init as both the context and the view, so the activity must
        // be of the presenter's view type.
        P presenter = MvpRelationUtil.getT(this,0);
        this.mPresenter = presenter;
        if(presenter !=null) {
            presenter.init(this, this);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so mPresenter and the window settings are in place when the
        // inherited onCreate starts.
        initMvp();
        StatusBarCustomUtil.setTranslucent(this);
        StatusBarCustomUtil.setStatusTextColor(true,this);
        if(isForceScreenPortrait()){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The presenter is destroyed, and with it its subscriptions, before the activity's own
        // teardown.
        if(mPresenter!=null) {
            mPresenter.onDestroy();
            this.mPresenter = null;
        }
        super.onDestroy();
    }


    /**
     * 请求权限
     * @param perms
     * @param callback
     */
    public void requestPermissions(final String[] perms, final PermissionCallback callback){
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.setLogging(true);
        rxPermissions.requestEach(perms).subscribe(new Consumer<Permission>() {
            // These fields live on this one Consumer, so each requestPermissions call counts and
            // collects its results on its own.
            public int permsCount = perms.length;//权限个数
            public boolean isAllGranted = true;
            public List<String> deniedList = new ArrayList<>();
            @Override
            public void accept(Permission permission) throws Exception {
                permsCount--;
                String name = permission.name;
                if (permission.granted) {
                    //用户未拒绝权限
                    LogUtils.d(TAG, "checkPermission," + name + " is true");
                }else{
                    //有拒绝权限
                    isAllGranted = false;
                    LogUtils.d(TAG, "checkPermission," + name + " is false");
                    deniedList.add(name);
                }

                // The callback fires once, when the last result arrives. For example, with three
                // permissions and the second denied, the count goes 3, 2, 1, 0, and
                // onPermissionsDenied receives a list holding that one name.
                if(permsCount<=0){
                    LogUtils.d(TAG, "checkPermission,All permission is RequestOK" +
                            " isAllGranted" +
                            " = " + isAllGranted);
                    if(isAllGranted == true){
                        callback.onPermissionsGranted();
                    }else{
                        callback.onPermissionsDenied(deniedList);
                    }
                }
            }
        });
    }

    /**
     * 检查权限是否均已授予，遇到未授予的权限时回调提示
     * @param perms
     * @param callback
     */
    public void checkPermissions(final String[] perms, final PermissionCallback callback){
        final RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.setLogging(true);
        // Overwritten on each pass. The loop stops at the first permission not granted, so this
        // stays true only if every permission is granted. With an empty array it stays false and
        // no callback is made.
        boolean isAllGranted = false;
        for(String perm:perms){
            isAllGranted = rxPermissions.isGranted(perm);
            if(!isAllGranted){
                final String permission = perm;
                // Only the first permission not granted is looked at. The rest are not checked,
                // and onPermissionsGranted is not called on this path.
                rxPermissions.shouldShowRequestPermissionRationale(this, permission)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean shouldShow) throws Exception {
                                if (shouldShow) {
                                    callback.showRequestPermissionRationale();
                                }else {
                                    List<String> deniedList = new ArrayList<>();
                                    deniedList.add(permission);
                                    callback.showRequestPermissionRationale();
                                }
                            }
                        });
                break;
            }
        }

        if(isAllGranted == true){
            callback.onPermissionsGranted();
        }
    }

    public void goToSecurityVerify() {
        // Does nothing when no user is logged in.
        if (SDKContext.getInstance().isLogined()){
            String secureMode = SecurityModeUtils.getCurrentSecurityMode();
            Intent intent = null;
            // Any mode other than these two leaves intent null, so nothing is started. setPackage
            // limits the action to this app's own package.
            switch (secureMode) {
                case "SECURITY_GESTURE_CIPHER":
                    intent = new Intent("com.mideadc.smartlife.GESTURE_VERIFY");
                    intent.setPackage(SDKContext.getInstance().getContext().getPackageName());
                    break;
                case "SECURITY_FINGERPRINT":
                    intent = new Intent("com.mideadc.smartlife.FINGER_VERIFY");
                    intent.setPackage(SDKContext.getInstance().getContext().getPackageName());
                    break;
            }
            if (null != intent){
                startActivity(intent);
            }
        }
    }
}
