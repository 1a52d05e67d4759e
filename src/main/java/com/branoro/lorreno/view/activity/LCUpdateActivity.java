/*
 * Shows a device's current firmware version and, when one is offered, the latest version with its
 * description, all taken from the launching intent. The house id and device serial identify the
 * device for the upgrade request. An empty or missing latest version hides the latest-version
 * block and disables the upgrade button. Pressing the enabled button opens a confirmation dialog,
 * and only a positive answer sends the upgrade request. Its response is logged, and then the
 * button is disabled.
 */
package com.branoro.lorreno.view.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.basecore.ai.b2b.core.base.BaseObserver;
import com.branoro.basecore.ai.b2b.core.base.SmartBaseActivity;
import com.branoro.basecore.ai.b2b.core.model.MSHomeResponse;
import com.branoro.lorreno.business.LCHttpDataApi;
import com.branoro.libui.smart.lib.ui.dialog.CommonDialog;
import com.branoro.libui.smart.lib.ui.utils.DialogUtils;
import com.branoro.msmartsdk.R;
import com.branoro.msmartsdk.common.utils.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class LCUpdateActivity extends SmartBaseActivity implements View.OnClickListener {

	private ImageView backButton;
	private TextView currentVersionView;
	private TextView latestVersionView;
	private TextView latestVersionDescView;
	private LinearLayout latestVersionLayout;
	private Button upgradeButton;

	private String houseId;
	private String deviceSerial;

	private String currentVersion;
	private String lastVersion;
	private String lastVersionDesc;

	/**
	 * The snake_case extra keys must match those read in initViewsAndEvents, or the screen shows
	 * null versions and sends null ids.
	 */
	public static void start(Context context, String houseId, String deviceSerial, String currentVersion, String lastVersion, String lastVersionDesc) {
		Intent starter = new Intent(context, LCUpdateActivity.class);
		starter.putExtra("house_id", houseId);
		starter.putExtra("device_serial", deviceSerial);
		starter.putExtra("current_version", currentVersion);
		starter.putExtra("last_version", lastVersion);
		starter.putExtra("last_version_desc", lastVersionDesc);
		context.startActivity(starter);
	}

	@Override
	public int getContentViewLayoutID() {
		return R.layout.activity_lc_version_update;
	}

	@Override
	public void initViewsAndEvents() {
		super.initViewsAndEvents();

		houseId = getIntent().getStringExtra("house_id");
		deviceSerial = getIntent().getStringExtra("device_serial");
		currentVersion = getIntent().getStringExtra("current_version");
		lastVersion = getIntent().getStringExtra("last_version");
		lastVersionDesc = getIntent().getStringExtra("last_version_desc");

		backButton = findViewById(R.id.iv_back);
		currentVersionView = findViewById(R.id.tv_current_version);
		latestVersionView = findViewById(R.id.tv_lastest_version);
		latestVersionDescView = findViewById(R.id.tv_lastest_version_desc);
		latestVersionLayout = findViewById(R.id.layout_lastest_version);
		upgradeButton = findViewById(R.id.btn_upgrade);

		currentVersionView.setText(currentVersion);

		// TextUtils.isEmpty treats null and an empty string alike, so a missing extra and an empty
		// one both mean no newer version is offered.
		if (!TextUtils.isEmpty(lastVersion)) {
			latestVersionLayout.setVisibility(View.VISIBLE);
			latestVersionView.setText(lastVersion);
			latestVersionDescView.setText(lastVersionDesc);

			upgradeButton.setText("升级");
			upgradeButton.setEnabled(true);
		} else {
			latestVersionLayout.setVisibility(View.GONE);
			upgradeButton.setText("当前已经是最新版本");
			upgradeButton.setEnabled(false);
		}


		backButton.setOnClickListener(this);
		upgradeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		}

		// The two checks are independent, and a view can match at most one of them. The dialog
		// warns that the upgrade lasts several minutes and that the device must stay powered.
		if (v == upgradeButton) {
			DialogUtils.getDialogBuilder(this)
					.setTitle(R.string.dialog_title_tips)
					.setMessage("升级过程将持续几分钟，升级时请务必保持设备不断电")
					.setNegativeButton("取消")
					.setPositiveButton("开始升级")
					.setBtnClickCallBack(new CommonDialog.DialogBtnCallBack() {
						@Override
						public void onDialogButClick(boolean confirmed) {
							// Cancelling passes false and does nothing, leaving the button enabled
							// for another try.
							if (confirmed) {
								requestUpgrade();
							}
						}
					}).show();
		}
	}

	/**
	 * Sends the request on the io scheduler and handles the reply on the main thread. No error
	 * method is overridden here, so failures get only BaseObserver's default handling.
	 */
	private void requestUpgrade() {
		LCHttpDataApi.upgradeVersion(houseId, deviceSerial)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeWith(new BaseObserver<MSHomeResponse>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(MSHomeResponse response) {
						LogUtils.d("LCUpdateActivity", "update result : " + response.getData());

						// Disabling the button after a reply stops it from sending a second
						// request from this screen. Its text is left unchanged.
						upgradeButton.setEnabled(false);
					}
				});
	}
}
