/*
 * Asks the cloud for one channel's recordings from local midnight up to now and parses the JSON
 * reply into RecordInfo millisecond pairs on an io thread. The list then goes to the adapter on
 * the main thread. The subscription is held in a CompositeDisposable that is cleared in
 * onDestroyView, so no result reaches a destroyed view.
 */
package com.branoro.lorreno.view.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.basecore.ai.b2b.core.util.ToastUtil;
import com.branoro.lorreno.business.LCHttpDataApi;
import com.branoro.lorreno.business.entity.RecordInfo;
import com.branoro.lorreno.view.adapter.LocalRecordAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 乐橙录像回放：列出设备存储卡上当天（0 点到现在）的录像。参数 RESID 为通道 uuid（通道号$设备序列号），
 * houseId、deviceSerial 为设备所在家庭与序列号
 */
public class MediaPlayBackFragment extends MediaPlayFragment {
    private final CompositeDisposable disposables = new CompositeDisposable();
    public LocalRecordAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recordList = new RecyclerView(getContext());
        recordList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new LocalRecordAdapter();
        recordList.setAdapter(adapter);

        // Missing arguments give an empty Bundle, so uuid becomes "" and the channel becomes 0.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String uuid = args.getString("RESID", "");
        // The channel is the number before the first "$", so "3$ABC" gives 3; a uuid without "$"
        // gives 0, and a non-numeric prefix throws NumberFormatException here.
        int channelId = uuid.contains("$") ? Integer.parseInt(uuid.substring(0, uuid.indexOf('$'))) : 0;
        // One formatter writes the query bounds and also parses the record times, so the cloud's
        // times are read as local wall-clock times in this pattern.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Calendar begin = Calendar.getInstance();
        // The end time is formatted before begin is moved back, giving the range from 00:00:00
        // today to this moment; milliseconds are not reset, but the pattern drops them.
        String endTime = format.format(begin.getTime());
        begin.set(Calendar.HOUR_OF_DAY, 0);
        begin.set(Calendar.MINUTE, 0);
        begin.set(Calendar.SECOND, 0);
        disposables.add(LCHttpDataApi.queryLocalRecords(args.getString("houseId"), args.getString("deviceSerial"),
                channelId, format.format(begin.getTime()), endTime, 1)
                .map(response -> {
                    List<RecordInfo> records = new ArrayList<>();
                    // If "data" has no "records" array, optJSONArray gives null and an empty list
                    // is delivered; a missing "data" object or an unparsable time throws, and the
                    // toast shows that message.
                    JSONArray array = new JSONObject(response.getData()).getJSONObject("data").optJSONArray("records");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject record = array.getJSONObject(i);
                        records.add(new RecordInfo(format.parse(record.getString("beginTime")).getTime(),
                                format.parse(record.getString("endTime")).getTime()));
                    }
                    return records;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(records -> adapter.setData(records),
                        e -> ToastUtil.showToast(getContext(), e.getMessage())));
        return recordList;
    }

    @Override
    public void onDestroyView() {
        // clear disposes a pending request so its callbacks cannot touch the adapter or context
        // after the view is gone, and the container stays usable if the view is created again.
        disposables.clear();
        super.onDestroyView();
    }
}
