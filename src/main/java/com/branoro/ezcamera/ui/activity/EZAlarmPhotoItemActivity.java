/*
 * Shows alarm capture photos one at a time. getBundleExtras stores a list of photo URLs and a
 * start index, and initViewsAndEvents passes both to a ViewPhotoFragment placed in the layout's
 * fragment container.
 */
package com.branoro.ezcamera.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.branoro.basecore.ai.b2b.core.view.base.BaseActivity;
import com.branoro.ezcamera.ui.fragment.ViewPhotoFragment;
import com.branoro.libui.smart.lib.ui.base.BaseAppCompatActivity;
import com.branoro.libui.smart.lib.ui.eventbus.EventCenter;
import com.branoro.libui.smart.lib.ui.netstatus.NetUtils;
import com.branoro.msmartsdk.R;

import java.util.List;

public class EZAlarmPhotoItemActivity extends BaseActivity {


    public List<String> photoUrls;
    public int photoIndex;

    @Override
    public boolean isApplyStatusBarTranslucency() {
        return false;
    }

    @Override
    public boolean isBindEventBusHere() {
        return false;
    }

    /**
     * No default title bar is loaded here, unlike the photo list screen, so the fragment fills the
     * view.
     */
    @Override
    public boolean isLoadDefaultTitleBar() {
        return false;
    }


    @Override
    public void getBundleExtras(Bundle extras) {
        // A missing "capture_photo_url_item" extra leaves photoUrls null. A missing
        // "capture_photo_item_index" yields 0, so viewing starts at the first photo.
        photoUrls = extras.getStringArrayList("capture_photo_url_item");
        photoIndex = extras.getInt("capture_photo_item_index");
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.activity_view_capture_photo_list;
    }

    @Override
    public void initViewsAndEvents() {
        // The fragment must receive its values through setValue before it is committed.
        ViewPhotoFragment fragment = new ViewPhotoFragment();
        fragment.setValue(photoUrls, photoIndex);
        // Using replace keeps a single photo fragment in the container, even if this method runs
        // again.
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
