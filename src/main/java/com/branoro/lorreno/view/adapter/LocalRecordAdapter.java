/*
 * Lists recorded clips in a RecyclerView, each row showing a clip's start time and its length, and
 * passes a tapped clip to a registered listener. setData replaces the shared records list, while
 * addData appends to it and creates it on first use; both refresh the whole view. Rows are
 * inflated in onCreateViewHolder and filled from records in onBindViewHolder, which reads the clip
 * at the bound position.
 */
package com.branoro.lorreno.view.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.lorreno.business.entity.RecordInfo;
import com.branoro.lorreno.business.utils.TimeHelper;
import com.branoro.msmartsdk.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 设备本地录像列表适配器
 */
public class LocalRecordAdapter extends RecyclerView.Adapter<LocalRecordAdapter.RecordViewHolder> {

    public static final int TYPE_DATE = 0;
    public static final int TYPE_RECORD = 1;

    public List<RecordInfo> records;

    public OnItemClickListener onItemClickListener;

    public void addData(List<RecordInfo> recordList) {
        // Creating the list here lets appending work before setData is called; recordList must be
        // non-null, because addAll throws on null.
        if (records == null) {
            records = new ArrayList<>();
        }
        // When setData stored a caller's list, this appends into that same list object.
        records.addAll(recordList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Null records mean zero rows, so onBindViewHolder is never asked for a position before
        // data arrives.
        return records == null ? 0 : records.size();
    }


    public void setData(List<RecordInfo> recordInfoList) {
        this.records = recordInfoList;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecordViewHolder holder, int position) {
        final RecordInfo recordInfo = records.get(position);
        //开始时间
        long beginTime = recordInfo.getStartTime();
        //结束时间
        long endTime = recordInfo.getEndTime();
        //录像时长
        long duration = endTime - beginTime;
        holder.beginTimeView.setText(TimeHelper.getTimeHMS(beginTime));
        // The length in milliseconds is wrapped in a Date and formatted in the default time zone
        // with only its minute and second fields printed. For example, a start of 1000 and an end
        // of 126000 give a length of 125000 ms.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm分ss秒");
        Date date = new Date(duration);
        holder.durationView.setText(simpleDateFormat.format(date));


        // The listener field is read at click time rather than bind time, and the final recordInfo
        // ties this handler to the clip bound at this position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(recordInfo);
                }
            }
        });


    }


    @NonNull
    @Override
    public RecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_record, parent, false);
        // Every row uses the record layout, whatever viewType is passed.
        return new RecordViewHolder(itemView);

    }


    public interface OnItemClickListener {

        void onItemClick(RecordInfo recordInfo);
    }

    public class DateViewHolder extends RecyclerView.ViewHolder {
        public TextView dateView;

        public DateViewHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.tv_record_date);
        }
    }

    public class RecordViewHolder extends RecyclerView.ViewHolder {


        public TextView durationView;
        public TextView beginTimeView;

        /**
         * The two TextViews are looked up once per inflated row and reused each time the holder is
         * rebound.
         */
        public RecordViewHolder(View itemView) {
            super(itemView);
            durationView = itemView.findViewById(R.id.tv_duration);
            beginTimeView = itemView.findViewById(R.id.tv_begin_time);

        }
    }

}
