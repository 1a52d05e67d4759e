/*
 * Shows and dismisses dialogs through static fields, and each show first dismisses the dialog it
 * replaces. loadingDialog serves the single-loading methods, loadingMutilDialog the multi-loading
 * pair, pd the progress pair and updateDialog the alert tips. timeHandler closes loadingDialog
 * when a delayed SHOW_LOADING_WHAT message arrives, and dismissLoadingDialog cancels that message.
 * Most show and dismiss methods catch Throwable and ignore it.
 */
package com.branoro.libui.smart.lib.ui.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.branoro.libui.smart.lib.ui.dialog.CommonDialog;
import com.branoro.libui.smart.lib.ui.dialog.CommonWebDialog;
import com.branoro.libui.smart.lib.ui.dialog.LoadingDialog;
import com.branoro.libui.smart.lib.ui.dialog.UpdateDialog;
import com.branoro.msmartsdk.R;

public class DialogUtils {

	public static UpdateDialog updateDialog;
	public static LoadingDialog loadingMutilDialog;
	public static LoadingDialog loadingDialog;
	public static ProgressDialog pd;
	public static void showAlertTips(Context context, String title, String message,String titleTips){
		try {
			if(updateDialog!= null && updateDialog.isShowing()){
				updateDialog.dismiss();
				updateDialog = null;
			}
			updateDialog = new UpdateDialog(context);
			// Passes dialog type 5 and a callback that does nothing, so the user's choice is not
			// reported.
			updateDialog.setValue(title, message, titleTips, 5 , new UpdateDialog.CardMoreDialogCallback() {
				@Override
				public void onDialogCallback(int dialogType, boolean isOk) {
					
				}
			});
			updateDialog.show();
		} catch (Throwable e) {
		}
	}
	public static void showAlertTips(Context context, String title, String message, String titleTips,
									 int dialogType, UpdateDialog.CardMoreDialogCallback callback ){
		try {
			if(updateDialog!= null && updateDialog.isShowing()){
				updateDialog.dismiss();
				updateDialog = null;
			}
			updateDialog = new UpdateDialog(context);
			updateDialog.setValue(title, message, titleTips, dialogType , callback);
			updateDialog.show();
		} catch (Throwable e) {
		}
	}
	public static void  showLoadingDialog(Context context){
		// Shows nothing unless context is an activity that is not finishing; this overload
		// schedules no timeout, so the dialog stays until dismissed.
		if(!(context instanceof  Activity) || ((Activity)context) .isFinishing()){
			return;
		}
		try {
			if (loadingDialog != null ) {
				loadingDialog.dismiss();
			}
			loadingDialog = new LoadingDialog(context);
			loadingDialog.setTip(context.getResources().getString(R.string.loading));
			loadingDialog.show();
		} catch (Throwable e) {
		}
	}
	public static Handler timeHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Any message reaching this callback closes a showing loadingDialog, but the reference
			// is cleared only when its context is an Activity. Returning false lets the handler's
			// own handleMessage run too.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				Context loadContext = loadingDialog.getContext();
				if (loadContext instanceof  Activity) {
					if (!((Activity)loadContext).isFinishing()) {
						loadingDialog.dismiss();
					}
					loadingDialog = null;
				}
			}
			return false;
		}
	});

	public static final int SHOW_LOADING_WHAT = 101010;
	/**
	 * Timeouts in milliseconds: 12 * 1000 is 12 seconds and 30 * 1000 is 30 seconds.
	 */
	public static final int SHORT_LOADING_TIME = 12*1000;
	public static final int LONG_LOADING_TIME = 30* 1000;
	public static void dismissLoadingDialog( Context context ){
		try{
			// A non-Activity context makes the cast throw; the catch absorbs it, and the field is
			// still cleared below. Removing the pending message keeps the timeout from closing a
			// later dialog.
			if(!((Activity)context).isFinishing() && loadingDialog!= null && loadingDialog.isShowing()){
				timeHandler.removeMessages(SHOW_LOADING_WHAT);
				loadingDialog.dismiss();
			}
		}catch(Throwable e){
		}
		loadingDialog = null;
	}

	public static void showFullBgLoadingDialog(Context context, String tip) {
		// Unlike showLoadingDialog(Context, String), a non-Activity context is allowed here.
		if(context instanceof  Activity && ((Activity)context) .isFinishing()){
			return;
		}
		try {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog = new LoadingDialog(context);
			loadingDialog.setDialogType(1);
			if (null != tip)
				loadingDialog.setTip(tip);
			loadingDialog.show();
			Message msg = new Message();
			msg.what = SHOW_LOADING_WHAT;
			// Closes itself after LONG_LOADING_TIME, 30 seconds, unless dismissed first.
			timeHandler.sendMessageDelayed(msg,LONG_LOADING_TIME);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	public static void showLoadingDialog(Context context, String tip) {
		if(!(context instanceof  Activity) || ((Activity)context) .isFinishing()){
			return;
		}
		try {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog = new LoadingDialog(context);
			if (null != tip)
				loadingDialog.setTip(tip);
			loadingDialog.show();
			Message msg = new Message();
			msg.what = SHOW_LOADING_WHAT;
			timeHandler.sendMessageDelayed(msg,LONG_LOADING_TIME);
		} catch (Throwable e) {
		}
	}
	public static void showLoadingDialog(Context context, String tip, long milliSeconds) {
		if(context instanceof  Activity && ((Activity)context) .isFinishing()){
			return;
		}
		try {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			loadingDialog = new LoadingDialog(context);
			if (null != tip)
				loadingDialog.setTip(tip);
			loadingDialog.show();
			Message msg = new Message();
			msg.what = SHOW_LOADING_WHAT;
			// The caller picks the delay; for example, 5000 closes the dialog after five seconds
			// through timeHandler.
			timeHandler.sendMessageDelayed(msg,milliSeconds);
		} catch (Throwable e) {

		}
	}
	public static void showMutiLoadingDialog(Context context, String tip) {
		if(context instanceof  Activity && ((Activity)context) .isFinishing()){
			return;
		}
		try {
			if (loadingMutilDialog != null && loadingMutilDialog.isShowing()) {
				loadingMutilDialog.dismiss();
			}
			// Reuses the existing multi dialog when its context matches, so repeated calls for one
			// activity update a single dialog.
			loadingMutilDialog = getLoadingDialog(context);
			loadingMutilDialog.setTip(tip);
			loadingMutilDialog.show();
			
		} catch (Throwable e) {
		}
	}
	public static LoadingDialog getLoadingDialog(Context context) {
		synchronized (context) {
			if (loadingMutilDialog == null || context != loadingMutilDialog.getContext()) {
				loadingMutilDialog = new LoadingDialog(context);
			}
		}
		return loadingMutilDialog;
	}
	public static void	 dismissMutilLoadingDialog(Context context){
		try {
			// As in dismissLoadingDialog, a non-Activity context ends in the catch, and the field
			// is cleared either way.
			if (!((Activity)context).isFinishing() && loadingMutilDialog != null && loadingMutilDialog.isShowing()) {
				loadingMutilDialog.dismiss();
			}
		}catch(Throwable e){
		}
		loadingMutilDialog = null;
	}
	
	public static ProgressDialog getProgressDialog(Context context) {
		// Once created, pd is returned for every later context, since nothing here sets it back to
		// null.
		if (null == pd) {
			synchronized (context) {
				if (null == pd) {
					pd = new ProgressDialog(context);
				}
			}
		}
		return pd;
	}
	public static void showProgress(Context context, String msg) {
		pd = getProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(msg);
		pd.setCanceledOnTouchOutside(false);
		// The cast requires an Activity; the dialog is shown only if that activity is alive and
		// the dialog is not already up, so repeat calls just change the message.
		if (!((Activity) context).isFinishing() && !pd.isShowing())
			pd.show();
	}
	public static void dimissProgress(Context context) {
		try {
			// Only NullPointerException is caught, and pd is kept after dismiss so the next
			// showProgress reuses it.
			if (!((Activity) context).isFinishing()) {
				if ((null != pd) && pd.isShowing()) {
					pd.dismiss();
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * genertate a builder for the dialog
	 * @param context
	 */
	public static CommonDialog.Builder getDialogBuilder(Context context) {
		return new CommonDialog.Builder(context);
	}

	public static CommonWebDialog.Builder getWebDialogBuilder(Context context){
		return new CommonWebDialog.Builder(context);
	}

}
