/*
 * Pages through a list of photo URLs, starting at a chosen index, and saves the current page's
 * image as a JPEG file on external storage. newInstance or setValue must supply the list and the
 * index before initViewsAndEvents builds the pager adapter. A tap on download swaps the button for
 * a progress bar. On an io thread it fetches the current page's bitmap through Glide and writes it
 * with saveBitmap, then shows a toast on the main thread and restores the button. Subscriptions
 * are kept in disposables and cleared in onDestroyView. Tapping a photo finishes the hosting
 * activity.
 */
package com.branoro.ezcamera.ui.fragment;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.branoro.basecore.ai.b2b.core.base.BaseObserver;
import com.branoro.basecore.ai.b2b.core.util.ToastUtil;
import com.branoro.basecore.ai.b2b.core.view.adapter.BaseAdapterForViewPager;
import com.branoro.basecore.ai.b2b.core.view.base.BaseFragment;
import com.branoro.basecore.ai.b2b.core.view.widget.photoview.OnPhotoTapListener;
import com.branoro.basecore.ai.b2b.core.view.widget.photoview.PhotoView;
import com.branoro.libui.smart.lib.ui.widgets.HackyViewPager;
import com.branoro.msmartsdk.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class ViewPhotoFragment extends BaseFragment {
    public HackyViewPager viewPager;
    public PhotoPagerAdapter adapter;
    public List<String> photoUrls;

    public ImageView downloadButton;
    public ProgressBar downloadProgress;
    /**
     * The page shown first; it stays 0 unless setValue gives another index.
     */
    public int currentIndex = 0;

    /**
     * Collects each download's subscription so that onDestroyView can dispose any save still
     * running.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    public static ViewPhotoFragment newInstance(List<String> urls, int index) {
        ViewPhotoFragment fragment = new ViewPhotoFragment();
        fragment.setValue(urls, index);
        return fragment;
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.fragment_view_photo;
    }

    @Override
    public void initViewsAndEvents(View rootView) {
        viewPager = rootView.findViewById(R.id.vp_view_photo);
        downloadButton = rootView.findViewById(R.id.iv_download);
        downloadProgress = rootView.findViewById(R.id.pb_download);
        adapter = new PhotoPagerAdapter(photoUrls);
        viewPager.setAdapter(adapter);
        // Called after setAdapter so the pager has pages to select from; the index is not
        // range-checked here.
        viewPager.setCurrentItem(currentIndex);

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The progress bar and button swap before the work starts; both onError and
                    // showSaveResult reverse it, so the button comes back after either outcome.
                    downloadProgress.setVisibility(View.VISIBLE);
                    downloadButton.setVisibility(View.GONE);

                    Observable.create(new ObservableOnSubscribe<Bitmap>() {
                        @Override
                        public void subscribe(ObservableEmitter<Bitmap> emitter) {
                            // loadCurrentBitmap blocks on a Glide future, which is why this work
                            // runs on Schedulers.io; it returns null when the load was interrupted
                            // or failed.
                            Bitmap bitmap = ViewPhotoFragment.this.loadCurrentBitmap();
                            if (bitmap != null) {
                                emitter.onNext(bitmap);
                                emitter.onComplete();
                            }
                            else {
                                // A missing bitmap is turned into an error, so the failure toast
                                // is shown instead of a save being tried.
                                emitter.onError(new Throwable("bitmap is null"));
                            }
                        }
                    }).map(new Function<Bitmap, Boolean>() {
                        @Override
                        public Boolean apply(Bitmap bitmap) throws Exception {
                            // saveBitmap returns false instead of throwing when writing fails, so
                            // this step passes a Boolean on to onNext.
                            return ViewPhotoFragment.this.saveBitmap(bitmap);
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new BaseObserver() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    // Adding the subscription here lets disposables.clear in
                                    // onDestroyView cancel a save whose view has gone.
                                    disposables.add(d);
                                }

                                public void showSaveResult(Boolean result) {
                                    ToastUtil.showToast(getActivity(), getString(R.string.picture_saved_success));
                                    downloadButton.setVisibility(View.VISIBLE);
                                    downloadProgress.setVisibility(View.GONE);
                                }

                                @Override
                                public void onNext(Object value) {
                                    // BaseObserver is used without a type argument, so the Boolean
                                    // produced by the map step arrives as Object and is cast back.
                                    showSaveResult((Boolean) value);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    ToastUtil.showToast(getActivity(), getString(R.string.picture_saved_failed));
                                    downloadButton.setVisibility(View.VISIBLE);
                                    downloadProgress.setVisibility(View.GONE);
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        if (disposables != null) {
            // clear disposes the held subscriptions but leaves the container usable, so a
            // recreated view can still add new downloads to it.
            disposables.clear();
        }
        super.onDestroyView();
    }

    private boolean saveBitmap(Bitmap bitmap) {
        // The folder is named by the current date in yyyyMMdd form, an eight-digit year, month and
        // day, under EZOpenSDK/CapturePicture on external storage.
        String dirPath = Environment.getExternalStorageDirectory().getPath() + "/EZOpenSDK/CapturePicture/"
                + (new SimpleDateFormat("yyyyMMdd")).format(new Date(System.currentTimeMillis())) + "/";
        File file = new File(dirPath);
        if (!file.exists()) {
            // mkdir creates only the last folder, so the parent folders must already exist;
            // otherwise opening the file below throws, and the method returns false.
            file.mkdir();
        }
        // The file name is the time to the second (HHmmss). A second save in the same second gets
        // the same path: createNewFile then returns false, and FileOutputStream overwrites the
        // earlier file.
        String filePath = dirPath + (new SimpleDateFormat("HHmmss")).format(new Date(System.currentTimeMillis())) + ".jpg";
        file = new File(filePath);

        try {
            file.createNewFile();
            FileOutputStream fout = new FileOutputStream(file);
            // Writes JPEG at quality 50 on the 0 to 100 scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fout);
            fout.flush();
            fout.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private Bitmap loadCurrentBitmap() {
        try {
            // SIZE_ORIGINAL asks Glide for the image at its full pixel size, and get blocks until
            // the load finishes, so this must be called off the main thread.
            FutureTarget<Bitmap> future = Glide.with(getContext())
                    .asBitmap()
                    .load(adapter.getItem(viewPager.getCurrentItem()))
                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            return future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // Reached only after one of the two caught exceptions; the caller treats null as a failed
        // save.
        return null;
    }

    /**
     * Stores the list reference and the starting page, which initViewsAndEvents reads when it
     * builds the pager.
     */
    public void setValue(List<String> urls, int index) {
        photoUrls = urls;
        currentIndex = index;
    }

    /**
     * Builds one zoomable PhotoView per page, with no view reuse, and loads that page's URL into
     * it.
     */
    public class PhotoPagerAdapter extends BaseAdapterForViewPager<String> {
        public PhotoPagerAdapter(List<String> data) {
            super(data);
        }

        @Override
        public View newView(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(ViewPhotoFragment.this.getContext());
            photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(ImageView imageView, float v, float v1) {
                    // A tap anywhere on the photo closes the hosting activity instead of changing
                    // page.
                    ViewPhotoFragment.this.getActivity().finish();
                }
            });
            // A failed load shows the expired-photo drawable; unlike the list rows, no fitCenter
            // is applied here.
            RequestOptions requestOptions = new RequestOptions().error(R.drawable.capture_photo_expired);
            Glide.with(container.getContext())
                    .load(dataList.get(position))
                    .apply(requestOptions)
                    .into(photoView);
            return photoView;
        }
    }



}
