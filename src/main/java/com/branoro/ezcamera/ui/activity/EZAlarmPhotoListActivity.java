/*
 * Shows a titled list of alarm capture photos. getBundleExtras stores the URL list, domain and
 * time from the launching bundle. initViewsAndEvents then sets the screen title and passes these
 * three values unchanged to a ViewCapturePhotoListFragment in the layout's fragment container.
 */
package com.branoro.ezcamera.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.branoro.basecore.ai.b2b.core.view.base.BaseActivity;
import com.branoro.ezcamera.ui.fragment.ViewCapturePhotoListFragment;
import com.branoro.libui.smart.lib.ui.base.BaseAppCompatActivity;
import com.branoro.libui.smart.lib.ui.eventbus.EventCenter;
import com.branoro.libui.smart.lib.ui.netstatus.NetUtils;
import com.branoro.msmartsdk.R;

import java.util.List;

public class EZAlarmPhotoListActivity extends BaseActivity {

    public List<String> photoUrls;
    public String photoTime;
    public String photoDomain;

    @Override
    public boolean isApplyStatusBarTranslucency() {
        return false;
    }

    @Override
    public boolean isBindEventBusHere() {
        return false;
    }

    /**
     * Returns true so that a default title bar is loaded, and initViewsAndEvents then sets its
     * text through setTvTitle.
     */
    @Override
    public boolean isLoadDefaultTitleBar() {
        return true;
    }

    @Override
    public void getBundleExtras(Bundle extras) {
        // The extra keys must match those used by the launcher. A missing "domain" or "time"
        // yields null, which is passed on to the fragment as is.
        photoUrls = extras.getStringArrayList("capture_photo_url_list");
        photoDomain = extras.getString("domain");
        photoTime = extras.getString("time");
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_view_capture_photo_item;
    }

    @Override
    public void initViewsAndEvents() {
        setTvTitle(getString(R.string.title_view_capture_photo));
        ViewCapturePhotoListFragment fragment = new ViewCapturePhotoListFragment();
        // The values are handed over before commit, so the fragment has them when it is attached.
        fragment.setValue(photoUrls, photoDomain, photoTime);
        // Using replace leaves only this list fragment in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment_container, fragment).commit();
    }

    @Override
    public View getLoadingTargetView() {
        return null;
    }

    @Override
    public void onNetworkConnected(NetUtils.NetType type) {

    }

    @Override
    public void onNetworkDisConnected() {

    }

    @Override
    public BaseAppCompatActivity.TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    public boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    public void onEventComing(EventCenter eventCenter) {
        super.onEventComing(eventCenter);
    }


    @Override
    public void initInjector() {

    }


}
