/*
 * Lists the Wi-Fi networks around a device, identified by the house id and device serial from the
 * launching intent, and switches the device to a network the user picks. initViewsAndEvents wires
 * the views, reads the extras and starts the first load under a loading dialog, and
 * pull-to-refresh reruns the same load. Tapping a list entry opens a password dialog whose confirm
 * button calls connectToWifi. A result of 1 from that call hands off to waitForWifiChange, which
 * polls the list until it succeeds or fails and finishes the activity on success. The load and
 * connect subscriptions share one CompositeDisposable that is disposed in onDestroy.
 */
package com.branoro.lorreno.view.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.basecore.ai.b2b.core.base.BaseObserver;
import com.branoro.basecore.ai.b2b.core.base.SmartBaseActivity;
import com.branoro.basecore.ai.b2b.core.model.exception.ServerHttpException;
import com.branoro.basecore.ai.b2b.core.util.ToastUtil;
import com.branoro.lorreno.business.LCHttpDataApi;
import com.branoro.lorreno.business.entity.WifiInfo;
import com.branoro.lorreno.business.entity.WifiListResponse;
import com.branoro.lorreno.view.adapter.LCWifiListAdapter;
import com.branoro.libui.smart.lib.ui.utils.DialogUtils;
import com.branoro.msmartsdk.R;
import com.branoro.msmartsdk.common.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LCNetworkSettingActivity extends SmartBaseActivity implements View.OnClickListener {

	private ImageView backButton;
	private SwipeRefreshLayout refreshLayout;
	private TextView currentWifiView;
	private RecyclerView wifiListView;
	private LCWifiListAdapter wifiListAdapter;

	private String houseId;
	private String deviceSerial;

	private CompositeDisposable disposables;

	/**
	 * The extra keys "houseId" and "deviceSerial" must match the ones read in initViewsAndEvents,
	 * or both ids arrive there as null.
	 */
	public static void start(Context context, String houseId, String deviceSerial) {
		Intent starter = new Intent(context, LCNetworkSettingActivity.class);
		starter.putExtra("houseId", houseId);
		starter.putExtra("deviceSerial", deviceSerial);
		context.startActivity(starter);
	}

	@Override
	public int getContentViewLayoutID() {
		return R.layout.activity_lorreno_network_setting;
	}

	@Override
	public void initViewsAndEvents() {
		super.initViewsAndEvents();

		backButton = findViewById(R.id.iv_back);
		backButton.setOnClickListener(this);

		refreshLayout = findViewById(R.id.refresh_layout);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadWifiList();
			}
		});

		currentWifiView = findViewById(R.id.tv_current_wifi);

		wifiListView = findViewById(R.id.rv_wifi_list);
		wifiListView.setLayoutManager(new LinearLayoutManager(this));
		wifiListAdapter = new LCWifiListAdapter();
		wifiListAdapter.setOnItemClickListener(new LCWifiListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(WifiInfo wifiInfo) {
				showPasswordDialog(wifiInfo);
			}
		});
		wifiListView.setAdapter(wifiListAdapter);

		houseId = getIntent().getStringExtra("houseId");
		deviceSerial = getIntent().getStringExtra("deviceSerial");

		// The container must exist before loadWifiList runs, because each observer's onSubscribe
		// adds its disposable to it.
		disposables = new CompositeDisposable();

		// The first load is signalled by the loading dialog, not the refresh spinner. The observer
		// relies on this and dismisses the dialog only when the spinner is not refreshing.
		DialogUtils.showLoadingDialog(this);
		loadWifiList();
	}

	@SuppressLint("CheckResult")
	private void loadWifiList() {

		// Shared by the first load and pull-to-refresh. The request runs on the io scheduler and
		// results arrive on the main thread so views can be touched.
		LCHttpDataApi.getAroundWifiList(houseId, deviceSerial)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeWith(new BaseObserver<WifiListResponse>() {

					@Override
					public void onSubscribe(Disposable d) {
						disposables.add(d);
					}

					@Override
					public void onNext(WifiListResponse wifiListResponse) {
						// A null response leaves the adapter's data unchanged. A response that is
						// not enabled shows a toast asking to check the device's Wi-Fi.
						if (wifiListResponse != null) {
							if (wifiListResponse.isEnable()) {
								List<WifiInfo> wLan = wifiListResponse.getwLan();

								if (wLan != null) {
									// The list is filtered in place through the iterator, because
									// removing through the list while iterating would throw
									// ConcurrentModificationException. Entries with an empty SSID
									// are dropped, and an entry with link status 2 moves out of
									// the list into the current-Wi-Fi label. Example: [A (status
									// 2), "", B] puts A in the label and gives the adapter [B]. If
									// several entries have status 2, the last one sets the label.
									Iterator<WifiInfo> iterator = wLan.iterator();
									while (iterator.hasNext()) {
										WifiInfo wifiInfo = iterator.next();

										boolean shouldRemove = TextUtils.isEmpty(wifiInfo.getSsid());
										if (wifiInfo.getLinkStatus() == 2) {
											currentWifiView.setText(wifiInfo.getSsid());
											shouldRemove = true;
										}

										if (shouldRemove) {
											iterator.remove();
										}
									}
								}
								// The list is passed even when it is null, so the adapter's own
								// handling decides that case.
								wifiListAdapter.setData(wLan);
							} else {
								ToastUtil.showToast(LCNetworkSettingActivity.this, "获取wifi列表失败，请确认设备是否开启了wifi");
							}
						}

						// Ends whichever indicator started this load: the spinner for a pull,
						// otherwise the loading dialog from initViewsAndEvents.
						if (refreshLayout.isRefreshing()) {
							refreshLayout.setRefreshing(false);
						} else {
							DialogUtils.dismissLoadingDialog(LCNetworkSettingActivity.this);
						}
					}

					@Override
					public void onPostError(Throwable e) {
						// Runs the base error handling first, then clears the same indicator as
						// onNext so a failed load does not leave a spinner or dialog up.
						super.onPostError(e);

						if (refreshLayout.isRefreshing()) {
							refreshLayout.setRefreshing(false);
						} else {
							DialogUtils.dismissLoadingDialog(LCNetworkSettingActivity.this);
						}
					}
				});
	}

	/**
	 * Builds a new dialog on each tap. The SSID and BSSID come from the tapped entry, and only the
	 * password comes from user input.
	 */
	private void showPasswordDialog(final WifiInfo wifiInfo) {
		final Dialog dialog = new Dialog(this);
		View layout = LayoutInflater.from(this).inflate(R.layout.dialog_lorreno_input_wifi_info, null);
		TextView ssidView = layout.findViewById(R.id.tv_wifi_ssid);
		final EditText passwordEdit = layout.findViewById(R.id.et_wifi_password);
		Button cancelButton = layout.findViewById(R.id.btn_cancel);
		Button confirmButton = layout.findViewById(R.id.btn_confirm);

		ssidView.setText(wifiInfo.getSsid());

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The password is sent as typed, including an empty string. The dialog closes as
				// soon as the request is started, not when it completes.
				connectToWifi(wifiInfo.getSsid(), wifiInfo.getBssid(), passwordEdit.getText().toString());

				dialog.dismiss();
			}
		});

		dialog.setContentView(layout);
		dialog.show();
	}

	/**
	 * The loading dialog shown here stays up across the whole change. It is dismissed here only on
	 * error, and otherwise by waitForWifiChange.
	 */
	private void connectToWifi(String ssid, String bssid, String password) {
		DialogUtils.showLoadingDialog(this, "正在更改wifi");
		LCHttpDataApi.connectWifi(houseId, deviceSerial, ssid, bssid, true, password)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseObserver<Integer>() {
					@Override
					public void onSubscribe(Disposable d) {
						disposables.add(d);
					}

					@Override
					public void onNext(Integer integer) {
						// Only a result of 1 starts waiting for the device to switch, and any
						// other value ends the flow here.
						if (integer == 1) {
							waitForWifiChange();
						}
					}

					@Override
					public void onPostError(Throwable e) {
						super.onPostError(e);

						DialogUtils.dismissLoadingDialog(LCNetworkSettingActivity.this);
					}
				});
	}

	/**
	 * Confirms the change by re-fetching the device's Wi-Fi list after a two-second delay, and
	 * treats the first successful response as success. A ServerHttpException with error code 9999
	 * becomes an emission inside retryWhen, which resubscribes from Observable.just. Each such
	 * error therefore causes another delayed fetch, with no limit on attempts. Any other error
	 * passes through to onError.
	 */
	@SuppressLint("CheckResult")
	private void waitForWifiChange() {
		Observable.just("")
				.delay(2000, TimeUnit.MILLISECONDS)
				.flatMap(new Function<String, ObservableSource<?>>() {
					@Override
					public ObservableSource<?> apply(String s) throws Exception {
						LogUtils.d("HttpLog", "get around wifi list");
						return LCHttpDataApi.getAroundWifiList(houseId, deviceSerial);
					}
				})
				.subscribeOn(Schedulers.io())
				.retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
					@Override
					public ObservableSource<?> apply(Observable<Throwable> result) throws Exception {
						return result.flatMap(new Function<Throwable, ObservableSource<?>>() {
							@Override
							public ObservableSource<?> apply(Throwable error) throws Exception {
								// Emitting a value from this inner observable is what triggers the
								// resubscription. Returning Observable.error ends the whole chain
								// with that error.
								if (error instanceof ServerHttpException) {
									if (((ServerHttpException) error).getErrorCode() == 9999) {
										return Observable.just("");
									}
								}

								return Observable.error(error);
							}

						});
					}

				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeWith(new BaseObserver<Object>() {
					@Override
					public void onSubscribe(Disposable d) {
					}

					@Override
					public void onNext(Object response) {
						// Success closes the loading dialog started in connectToWifi and finishes
						// the activity.
						ToastUtil.showToast(LCNetworkSettingActivity.this, "更改wifi成功");

						DialogUtils.dismissLoadingDialog(LCNetworkSettingActivity.this);
						finish();
					}

					// onError is overridden directly rather than onPostError. Any error that is
					// not turned into a retry shows a failure toast and closes the loading dialog,
					// leaving the screen open.
					@Override
					public void onError(Throwable e) {
						ToastUtil.showToast(LCNetworkSettingActivity.this, "更改wifi失败");

						DialogUtils.dismissLoadingDialog(LCNetworkSettingActivity.this);
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The null check covers the case where the container was never created.
		if (disposables != null) {
			disposables.dispose();
		}
	}
}
