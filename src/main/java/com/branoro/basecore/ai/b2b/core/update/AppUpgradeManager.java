/*
 * Checks a server for a newer app version and, when one exists, shows a dialog that either
 * installs an APK already on disk or downloads it with a progress notification and then opens the
 * system installer. checkAppUpdate starts the flow, showUpdateDialog picks install or download,
 * and downloadFile hands the work to DownloadUtils, whose callbacks update or cancel the
 * notification and finally call installApk. The notification fields are set in
 * showNotificationProgress and read by those callbacks, so a download must start there. The local
 * check, the download target and the installer all use FileUtils.getLastestApkPath on the last URL
 * segment.
 */
package com.branoro.basecore.ai.b2b.core.update;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.branoro.basecore.ai.b2b.core.base.BaseObserver;
import com.branoro.basecore.ai.b2b.core.model.MSHomeResponse;
import com.branoro.basecore.ai.b2b.core.net.retrofit.RetrofitManager;
import com.branoro.basecore.ai.b2b.core.util.AppUtils;
import com.branoro.basecore.ai.b2b.core.util.FileUtils;
import com.branoro.basecore.ai.b2b.core.util.ToastUtil;
import com.branoro.msmartsdk.R;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.common.SharedPreferencesUtils;
import com.branoro.msmartsdk.common.utils.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.Nullable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpgradeManager {
    public Context mContext;
    /**
     * Computed once when the class loads, so SDKContext must already hold a context by then; the
     * authority must match a FileProvider declared in the manifest for getUriForFile to work.
     */
    public static final String FILE_PROVIDER_AUTHORITY = SDKContext.getInstance().getContext().getPackageName() + ".fileprovider";
    public static final String TYPE_INSTALL_APK = "application/vnd.android.package-archive";
    /**
     * Holds the last latestVer offered, so a start-up check does not show the dialog again for
     * that version.
     */
    public static final String SP_KEY_LAST_CHECKED_APP_VERSION = "sp_key_last_checked_version";

    /**
     * These three stay null until showNotificationProgress runs; downLoading, downloadSuccess and
     * the failure callback dereference them.
     */
    public NotificationManager mNotificationManager;
    public Notification mProgressNotification;
    public NotificationCompat.Builder mNotificationBuilder;


    public AppUpgradeManager(Context context){
        this.mContext = context;
    }

    /**
     * 弹出新版本更新对话框
     * @param apkUrl    新版本包下载路径
     * @param content   新版本描述：更新内容
     */
    private void showUpdateDialog(final String apkUrl, final String content) {
        Dialog dialog;
        String apkName = getApkName(apkUrl);
        boolean hasApkLocal = false;
        if(!TextUtils.isEmpty(apkName)){
            String path = FileUtils.getLastestApkPath(apkName);
            File file = new File(path);
            hasApkLocal = file.exists();
        }
        final boolean finalHasApkLocal = hasApkLocal;
        // 显示升级内容
        // 立即升级
       dialog = new Dialog(mContext);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_app_update,
                null);
        dialog.setContentView(contentView);
        TextView textViewContent = contentView.findViewById(R.id.tv_content);
        textViewContent.setText(content);
        TextView confirm = contentView.findViewById(R.id.tv_confirm);
        TextView cancel = contentView.findViewById(R.id.tv_cancel);

        // With the file on disk only the install button is offered; otherwise the user may also
        // dismiss without downloading.
        if(hasApkLocal){
            confirm.setText(mContext.getText(R.string.app_update_install_now));
            cancel.setVisibility(View.GONE);
        }else{
            confirm.setText(mContext.getText(R.string.app_update_download_now));
            cancel.setText(mContext.getText(R.string.app_update_ignore_this_time));
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 显示apk下载进度通知栏
                if(finalHasApkLocal) {
                    installApk(apkName);
                }else{
                    showNotificationProgress(apkUrl);
                }

                // The dialog closes right after install or download starts; progress is then shown
                // only in the notification.
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Returns the text after the last '/', or null for empty input or a URL with no '/'
     * (lastIndexOf gives -1, so index is 0 and fails the >= 1 test); a URL ending in '/' yields an
     * empty string.
     */
    @Nullable
    private String getApkName(String url) {
        if(TextUtils.isEmpty(url)) return null;
        int index = url.lastIndexOf("/")+1;
        if(index>=1){
            return url.substring(index);
        }
        return null;
    }

    /**
     * 弹出通知栏下载进度条
     * @param downloadUrl   apk下载路径
     */
    private void showNotificationProgress(String downloadUrl) {
        // From API 26 a notification channel is required, so a low-importance "upgrade" channel is
        // created and the builder bound to it; older versions use the channel-less builder with no
        // sound.
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel("upgrade", "app更新", NotificationManager.IMPORTANCE_MIN);
            channel.setDescription("正在下载更新");
            mNotificationManager.createNotificationChannel(channel);
            mNotificationBuilder = new NotificationCompat.Builder(mContext, "upgrade");
        } else {
            mNotificationBuilder = new NotificationCompat.Builder(mContext);
            mNotificationBuilder.setSound(null);
        }
        // The notification starts at 0 of 100 but is not posted here; it first appears when
        // downLoading calls notify.
        mProgressNotification = mNotificationBuilder.setSmallIcon(R.mipmap.ic_scan_light_on)
                .setContentTitle(mContext.getString(R.string.app_update))
                .setContentText(mContext.getString(R.string.app_update_notification_content))
                .setAutoCancel(false)
                .setProgress(100, 0, false)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setPriority(Notification.PRIORITY_MAX)
                .build();
        // 下载apk并刷新通知栏进度条
        downloadFile(downloadUrl);
    }

    /**
     * 下载回调
     */
    private void downLoading(int progress){
        // Redraws notification id 0 with the new percent, e.g. progress 42 shows a bar at 42 of
        // 100 and the text "下载进度:42%"; the same id is what downloadSuccess and onFail cancel.
        mNotificationBuilder.setProgress(100,progress,false);
        mNotificationBuilder.setContentText("下载进度:"+progress+"%");
        mProgressNotification = mNotificationBuilder.build();
        mNotificationManager.notify(0,mProgressNotification);

    }

    /**
     * 下载成功后安装Apk
     */
    private void downloadSuccess(String apkName){
        mNotificationManager.cancel(0);
        // install the apk
        installApk(apkName);
    }

    /**
     * @param downloadUrl
     * 文件下载
     */
    private void downloadFile(String downloadUrl) {
        ToastUtil.showToast(mContext, (String) mContext.getText(R.string.app_update_downloading));

        String baseUrl;
        int index = downloadUrl.lastIndexOf("/")+1;
        baseUrl = downloadUrl.substring(0,index);
        final String apkName = downloadUrl.substring(index);
        DownloadUtils downloadUtils = new DownloadUtils(baseUrl, new DownloadListener() {
            @Override
            public void onStartDownload(long length) {
            }

            @Override
            public void onProgress(int progress) {
                downLoading(progress);
            }

            @Override
            public void onFinishDownload() {
                downloadSuccess(apkName);
            }

            @Override
            public void onFail(String errorInfo) {
                LogUtils.e("download error : "+errorInfo);
                ToastUtil.showToast(mContext,"下载出错");
                // Failure removes the progress notification and reports the error by toast.
                mNotificationManager.cancel(0);
            }
        });
        // Saves to the same path the dialog checks, so a later dialog for this URL offers
        // installing instead of downloading.
        String path = FileUtils.getLastestApkPath(apkName);
        downloadUtils.download(apkName, path);
        LogUtils.d("download path = "+path);
    }


    /**
     * isAppStart true means a quiet check: no "already latest" toast and no dialog for a version
     * already offered. Returns at once unless AppUtils.isSelfApp is true.
     */
    public void checkAppUpdate(final boolean isAppStart) {
        if(!AppUtils.isSelfApp(mContext)) return;
        JSONObject params = new JSONObject();
        try {
            params.put("appId",SDKContext.getInstance().getAppId());
            params.put("appDeviceOs","Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Requests on an IO thread and delivers on the main thread, since the dialog and toasts
        // below need the UI thread.
        RetrofitManager.getInstance().getApiService().post("/sl/home/update/app/main/check",params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<MSHomeResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(MSHomeResponse msHomeResponse) {
                        // Only error code 0 is acted on; the data string is parsed as JSON, and a
                        // parse failure leaves result null, which ends the check.
                        if(msHomeResponse.getErrorCode()==0) {
                            LogUtils.d(msHomeResponse.getData());
                            JSONObject result = null;
                            try {
                                result = new JSONObject(msHomeResponse.getData());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if(result==null) return;
                            String latestVer = result.optString("latestVer");
                            String desc = result.optString("latestVerDesc");
                            String currentVer = AppUtils.getVersionName(mContext);
                            LogUtils.d("current version = " + currentVer + " and lastestVer = " + latestVer);
                            boolean needUpdate = false;
                            // String.compareTo compares character by character, e.g. latest
                            // "2.0.1" against current "2.0.0" first differs at '1' > '0', so an
                            // update is needed; an empty latestVer never triggers one.
                            if (!TextUtils.isEmpty(latestVer) && (latestVer.compareTo(currentVer)>0)) {
                                needUpdate = true;
                            }

                            if(needUpdate){
                                String latestVerUrl = result.optString("latestVerUrl");
                                // An update whose URL is empty or does not end in "apk" is dropped
                                // with no dialog and without recording the version.
                                if(TextUtils.isEmpty(latestVerUrl)|| !latestVerUrl.endsWith("apk")){
                                    return;
                                }
                                String lastNoticedVersion = (String) SharedPreferencesUtils.getParam(mContext,SP_KEY_LAST_CHECKED_APP_VERSION,"");
                                // A manual check always shows the dialog; a start-up check shows
                                // it only when latestVer differs from the stored one. E.g. stored
                                // "2.1.0" and latest "2.1.0" at start shows nothing, while latest
                                // "2.2.0" shows the dialog and the next step stores "2.2.0".
                                if(!isAppStart || !TextUtils.equals(lastNoticedVersion,latestVer)) {
                                    showUpdateDialog(latestVerUrl, desc);
                                }
                                SharedPreferencesUtils.setParam(mContext,SP_KEY_LAST_CHECKED_APP_VERSION,latestVer);
                            } else {
                                if(!isAppStart){
                                    ToastUtil.showToast(mContext, "当前版本已经是最新版本");
                                }
                            }
                        }
                    }
                });
    }

    // 安装下载后的apk文件
    private void installApk(String apk) {
        // Opens the saved file with ACTION_VIEW and the APK MIME type, which hands it to the
        // system package installer; NEW_TASK is needed because mContext may not be an Activity.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(FileUtils.getLastestApkPath(apk));
        LogUtils.d("install apk path = "+file.getPath());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 由于没有在Activity环境下启动Activity,设置下面的标签
        if (Build.VERSION.SDK_INT >= 24) { // 判读版本是否在7.0以上
            //参数1 上下文, 参数2 在AndroidManifest中的authorities, 参数3  共享的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri =
                    FileProvider.getUriForFile(mContext, FILE_PROVIDER_AUTHORITY, file);
            intent.setDataAndType(apkUri, TYPE_INSTALL_APK);

        } else {
            intent.setDataAndType(Uri.fromFile(file), TYPE_INSTALL_APK);
        }
        mContext.startActivity(intent);
    }
}
