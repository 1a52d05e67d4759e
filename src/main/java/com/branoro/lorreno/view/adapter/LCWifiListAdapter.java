/*
 * Shows a list of WifiInfo entries in a RecyclerView, one row per entry with its SSID, and passes
 * a tapped entry to a registered listener. setData swaps in a new list and refreshes every row.
 * onCreateViewHolder inflates a row, and its holder caches the SSID TextView that onBindViewHolder
 * fills in.
 */
package com.branoro.lorreno.view.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.lorreno.business.entity.WifiInfo;
import com.branoro.msmartsdk.R;

import java.util.List;

/**
 * wifi列表适配器
 */
public class LCWifiListAdapter extends RecyclerView.Adapter<LCWifiListAdapter.WifiViewHolder> {

    public List<WifiInfo> wifiList;

    public OnItemClickListener onItemClickListener;

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound before setData supplies data.
        return wifiList == null ? 0 : wifiList.size();
    }

    public void setData(List<WifiInfo> wifiInfoList) {
        // The list is stored by reference, so later edits to it appear only after another notify
        // call.
        this.wifiList = wifiInfoList;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull WifiViewHolder holder, int position) {
        final WifiInfo wifiInfo = wifiList.get(position);
        holder.ssidView.setText(wifiInfo.getSsid());
        // The listener field is read at click time, so a listener set after binding still gets
        // clicks; wifiInfo is final so this handler keeps the entry of the row it was bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(wifiInfo);
                }
            }
        });

    }



    @NonNull
    @Override
    public WifiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wifi_info, parent, false);
        return new WifiViewHolder(itemView);
    }


    public class WifiViewHolder extends RecyclerView.ViewHolder {
        public TextView ssidView;

        public WifiViewHolder(View itemView) {
            super(itemView);
            ssidView = itemView.findViewById(R.id.tv_wifi_ssid);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(WifiInfo wifiInfo);
    }

}
