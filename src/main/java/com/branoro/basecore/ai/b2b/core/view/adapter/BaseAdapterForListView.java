/*
 * Base ListView adapter that holds a list of items and reuses row views. A row's layout is
 * inflated and its holder built only when the list offers no recycled view, and the holder is kept
 * in the view's tag for later reuse. Subclasses supply the layout id, the holder factory and the
 * binding step, which runs for every row shown. A null list is replaced by an empty one, so the
 * size and count calls do not hit null.
 */
package com.branoro.basecore.ai.b2b.core.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView 适配器基类: 子类给出条目布局、ViewHolder 和绑定方法,视图复用在此完成
 */
public abstract class BaseAdapterForListView<T> extends BaseAdapter {

    public Context context;
    public List<T> dataList;
    public LayoutInflater inflater;

    public BaseAdapterForListView(Context context, List<T> data) {
        this.context = context;
        // The given list is kept, not copied, so changes made to it appear only after
        // notifyDataSetChanged.
        this.dataList = data == null ? new ArrayList<T>() : data;
        this.inflater = LayoutInflater.from(context);
    }

    public void setData(List<T> data) {
        this.dataList = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder;
        if (convertView == null) {
            // attachToRoot is false because the ListView attaches the row itself; parent still
            // supplies the layout params.
            convertView = inflater.inflate(getConvertViewId(), parent, false);
            holder = getViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // Relies on every recycled row carrying the BaseViewHolder tag set above; any other
            // tag throws ClassCastException.
            holder = (BaseViewHolder) convertView.getTag();
        }
        // Binding runs for both new and reused rows, so setViewInfo must set every field;
        // otherwise values from a recycled row remain visible.
        setViewInfo(holder, position);
        return convertView;
    }

    /** 绑定第 position 条数据 */
    public abstract void setViewInfo(BaseViewHolder viewHolder, int position);

    /** 为条目视图创建 ViewHolder */
    public abstract BaseViewHolder getViewHolder(View v);

    /** 条目布局 id */
    public abstract int getConvertViewId();

    public static class BaseViewHolder {
        public View itemView;

        public BaseViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
