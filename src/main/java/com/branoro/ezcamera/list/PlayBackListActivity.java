/*
 * Playback screen with a RecyclerView of at most one entry: onCreate reads the camera info and
 * query date from the intent, dayRecord turns the date into a playback window, and CameraAdapter
 * shows the entry and starts playback when its play control is tapped. When the screen stops, the
 * adapter's orientation helper is told.
 */
package com.branoro.ezcamera.list;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.branoro.ezcamera.model.bean.CameraInfoBean;
import com.branoro.ezcamera.ui.adapter.CameraAdapter;
import com.videogo.openapi.bean.EZCameraInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 录像回放：查询日 queryDate 当天（当天则截至现在）的录像，用 CameraAdapter 播放
 */
public class PlayBackListActivity extends AppCompatActivity implements CameraAdapter.CameraItemClickListener {
    private CameraAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        setContentView(recyclerView);

        EZCameraInfo cameraInfo = getIntent().getParcelableExtra("com.videogo.EXTRA_CAMERA_INFO");
        Date queryDate = (Date) getIntent().getSerializableExtra("queryDate");
        List<CameraInfoBean> records = new ArrayList<>();
        // Without camera info the list stays empty; a missing query date falls back to the current
        // day.
        if (cameraInfo != null) {
            records.add(dayRecord(cameraInfo, queryDate != null ? queryDate : new Date()));
        }
        adapter = new CameraAdapter(this, this, records);
        adapter.setOnCameraItemListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 一天的回放范围：00:00 到 24:00，查询当天则到现在为止
     */
    static CameraInfoBean dayRecord(EZCameraInfo cameraInfo, Date queryDate) {
        // Start is local midnight of the query date, e.g. 14:30 on a day becomes 00:00:00.000 of
        // that day.
        Calendar start = Calendar.getInstance();
        start.setTime(queryDate);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // Cloned so moving the end leaves the start untouched.
        Calendar end = (Calendar) start.clone();
        // Adding a day rolls over month and year ends, giving the next midnight.
        end.add(Calendar.DAY_OF_MONTH, 1);
        Calendar now = Calendar.getInstance();
        // For today the window is cut at the current moment; an earlier day keeps its full 24
        // hours.
        if (end.after(now)) {
            end = now;
        }
        CameraInfoBean bean = new CameraInfoBean(cameraInfo.getCameraNo(), cameraInfo.getDeviceSerial(), null);
        bean.setStartTime(start);
        bean.setEndTime(end);
        return bean;
    }

    @Override
    public void onClickPlay(CameraAdapter.ViewHolder holder, CameraInfoBean info) {
        // Playback itself is handled by the adapter for the tapped holder.
        adapter.startPlay(holder, info);
    }

    /**
     * Pause and record taps do nothing on this screen.
     */
    @Override
    public void onClickPause(int position) {
    }

    @Override
    public void onClickRecord(int position) {
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The helper may be absent, so it is checked before postOnStop turns off sensor rotation.
        if (adapter != null && adapter.orientationHelper != null) {
            adapter.orientationHelper.postOnStop();
        }
    }
}
