/*
 * Shows a heading with the capture time and a list of photo URLs, each loaded into a row image by
 * Glide. setValue must run before initViewsAndEvents, because that method reads photoUrls,
 * timePrefix and timeSuffix to fill the heading and to build the adapter. Tapping a row opens
 * EZAlarmPhotoItemActivity and passes it the whole URL list and the tapped position.
 */
package com.branoro.ezcamera.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.branoro.basecore.ai.b2b.core.view.adapter.BaseAdapterForListView;
import com.branoro.basecore.ai.b2b.core.view.base.BaseFragment;
import com.branoro.ezcamera.ui.activity.EZAlarmPhotoItemActivity;
import com.branoro.msmartsdk.R;

import java.util.ArrayList;
import java.util.List;

public class ViewCapturePhotoListFragment extends BaseFragment {
    public List<String> photoUrls;
    public TextView captureTimeView;
    public ListView photoListView;
    public CapturePhotoListAdapter photoAdapter;

    public String timePrefix;
    public String timeSuffix;

    @Override
    public int getContentViewLayoutID() {
        return R.layout.fragment_view_capture_photo_list;
    }

    @Override
    public void initViewsAndEvents(View rootView) {
        captureTimeView = rootView.findViewById(R.id.tv_capture_time);
        photoListView = rootView.findViewById(R.id.lv_capture_photo);

        // The heading is the prefix, the snapshot label, two spaces, then the suffix; Java string
        // concatenation prints a null prefix or suffix as "null".
        captureTimeView.setText(timePrefix + getString(R.string.camera_snapshot) + "  " + timeSuffix);

        // The adapter gets the same list reference that the tap handler sends on, so a row
        // position indexes the list that is passed as an extra.
        photoAdapter = new CapturePhotoListAdapter(mContext, photoUrls);
        photoListView.setAdapter(photoAdapter);
        photoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(ViewCapturePhotoListFragment.this.mContext, EZAlarmPhotoItemActivity.class);
                // The cast requires setValue to have received an ArrayList, or a subclass of it;
                // any other List type throws ClassCastException when a row is tapped.
                intent.putStringArrayListExtra("capture_photo_url_item", (ArrayList<String>) photoUrls);
                intent.putExtra("capture_photo_item_index", i);
                startActivity(intent);
            }
        });
    }

    /**
     * Only stores the references and makes no copies, so any later change to the list is what the
     * adapter and the tap handler see.
     */
    public void setValue(List<String> urls, String timePrefix, String timeSuffix) {
        this.photoUrls = urls;
        this.timePrefix = timePrefix;
        this.timeSuffix = timeSuffix;
    }

    /**
     * Builds list rows from the item layout and shows each URL's image in the holder's ImageView.
     */
    public class CapturePhotoListAdapter extends BaseAdapterForListView<String> {
        public CapturePhotoListAdapter(Context context, List<String> data) {
            super(context, data);
        }

        @Override
        public void setViewInfo(BaseViewHolder viewHolder, int position) {
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) viewHolder;
            // If the load fails, the row shows the expired-photo drawable; fitCenter scales the
            // image to fit inside the view.
            RequestOptions requestOptions = new RequestOptions().error(R.drawable.capture_photo_expired).fitCenter();
            Glide.with(context)
                    .load(getItem(position))
                    .apply(requestOptions)
                    .into(photoViewHolder.imageView);
        }

        @Override
        public BaseViewHolder getViewHolder(View v) {
            return new PhotoViewHolder(v);
        }

        @Override
        public int getConvertViewId() {
            return R.layout.item_view_capture_photo;
        }

        public class PhotoViewHolder extends BaseViewHolder {
            public ImageView imageView;

            public PhotoViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.iv_capture_photo);
            }
        }
    }
}
