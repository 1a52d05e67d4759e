/*
 * Hosts a playback fragment for one recorded resource. The resource id, house id and device serial
 * from the launching intent are copied into the fragment's arguments, and the fragment is placed
 * in the content frame without a back-stack entry. Back presses, from the system or the toolbar
 * button, go to the current fragment first and close the activity only when the fragment does not
 * consume them. The activity also registers itself with ActivityManagerUtil during setup.
 */
package com.branoro.lorreno.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.basecore.ai.b2b.core.base.SmartBaseActivity;
import com.branoro.lorreno.view.fragment.MediaPlayBackFragment;
import com.branoro.lorreno.view.fragment.MediaPlayFragment;
import com.branoro.libui.smart.lib.ui.utils.ActivityManagerUtil;
import com.branoro.msmartsdk.R;

public class MediaPlayBackActivity extends SmartBaseActivity implements MediaPlayFragment.BackHandlerInterface {

	private View toolbarLayout;
	private ImageView backButton;
	private TextView titleView;

	private MediaPlayFragment currentFragment;

	private String houseId;
	private String deviceSerial;
	private String uuid;

	/**
	 * The "UUID" extra is re-keyed to "RESID" when setUpViews copies it into the fragment
	 * arguments.
	 */
	public static void start(Context pContext, String pResId, String houseId, String deviceSerial) {
		Intent starter = new Intent(pContext, MediaPlayBackActivity.class);
		starter.putExtra("UUID", pResId);
		starter.putExtra("houseId", houseId);
		starter.putExtra("deviceSerial", deviceSerial);
		pContext.startActivity(starter);
	}

	@Override
	public int getContentViewLayoutID() {
		return R.layout.activity_media_record;
	}

	@Override
	public void initViewsAndEvents() {
		super.initViewsAndEvents();
		ActivityManagerUtil.getInstance().addActivity(this);

		setUpViews();
	}

	private void setUpViews() {
		toolbarLayout = findViewById(R.id.toolbar_layout);
		titleView = (TextView) findViewById(R.id.tv_title);

		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routes through the overridden onBackPressed so the fragment gets the first
				// chance to handle the press.
				MediaPlayBackActivity.this.onBackPressed();
			}
		});

		Bundle lBundle = new Bundle();
		MediaPlayBackFragment fragment = new MediaPlayBackFragment();
		uuid = getIntent().getStringExtra("UUID");
		houseId = getIntent().getStringExtra("houseId");
		deviceSerial = getIntent().getStringExtra("deviceSerial");
		lBundle.putString("RESID", uuid);
		lBundle.putString("houseId", houseId);
		lBundle.putString("deviceSerial", deviceSerial);

		fragment.setArguments(lBundle);

		// Passing false keeps this first fragment off the back stack. A back press the fragment
		// does not consume then closes the activity instead of emptying the frame.
		changeFragment(fragment, false);
	}

	@Override
	public void onBackPressed() {
		// currentFragment is null before changeFragment runs. In that case, or when the fragment
		// returns false, the default back behaviour applies.
		if (currentFragment == null || !currentFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public boolean isForceScreenPortrait() {
		return false;
	}

	@Override
	public boolean isWindowTranslucent() {
		return false;
	}

	@Override
	public boolean isLoadDefaultTitleBar() {
		return false;
	}

	@Override
	public void setSelectedFragment(MediaPlayFragment selectedFragment) {

	}

	/**
	 * @param addToBackStack 是否添加到栈中
	 */
	public void changeFragment(MediaPlayFragment target, boolean addToBackStack) {
		// Both branches replace whatever is in frame_content. commitAllowingStateLoss lets the
		// commit proceed even after the activity state is saved, but then the change can be lost
		// on restore. With the back-stack flag set, a back press pops this replacement before the
		// activity closes.
		if (addToBackStack) {
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.frame_content, target)
					.addToBackStack(null)
					.commitAllowingStateLoss();
		} else {
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.frame_content, target)
					.commitAllowingStateLoss();
		}

		// Set right after the commit is scheduled, and the commit runs asynchronously, so
		// currentFragment can point at the target before it is attached.
		currentFragment = target;
	}
}
