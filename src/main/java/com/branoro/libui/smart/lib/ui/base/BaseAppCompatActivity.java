/*
 * Base activity that subclasses set up by overriding hook methods instead of writing onCreate
 * themselves. onCreate runs them in a fixed order: enter transition, Intent extras, EventBus
 * registration, window flags, screen metrics, layout (optionally wrapped in a built-in title bar),
 * network receiver, and last initViewsAndEvents. A connectivity receiver stays registered for the
 * activity's lifetime and reports each change through onNetworkConnected or onNetworkDisConnected.
 * EventCenter events reach onEventComing on the main thread, and onDestroy releases the receiver
 * and EventBus registrations made in onCreate.
 */
package com.branoro.libui.smart.lib.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.libui.smart.lib.ui.eventbus.EventCenter;
import com.branoro.libui.smart.lib.ui.netstatus.NetUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity 基类: 取 Intent 参数、设置布局、页面切换动画、EventBus 注册、网络状态变化回调
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {

    /** 页面切换动画方向 */
    public enum TransitionMode {
        LEFT, RIGHT, TOP, BOTTOM, SCALE, FADE
    }

    public String TAG = getClass().getSimpleName();
    public Context mContext = null;
    /**
     * The screen fields stay 0 until onCreate copies them from the display metrics; width and
     * height are in pixels, density is the pixels-per-dp factor.
     */
    public int mScreenWidth = 0;
    public int mScreenHeight = 0;
    public float mScreenDensity = 0.0f;

    /**
     * On every connectivity broadcast, NetUtils classifies the current network; NONE goes to
     * onNetworkDisConnected, and any other type is passed to onNetworkConnected.
     */
    private final BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetUtils.NetType type = NetUtils.getAPNType(context);
            if (type == NetUtils.NetType.NONE) {
                onNetworkDisConnected();
            } else {
                onNetworkConnected(type);
            }
        }
    };
    /**
     * Lets onDestroy unregister only a receiver that is registered; Android throws
     * IllegalArgumentException when unregistering a receiver that is not.
     */
    private boolean mNetworkReceiverRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, and only when the subclass both enables transitions and
        // names a mode.
        if (toggleOverridePendingTransition() && getOverridePendingTransitionMode() != null) {
            overrideTransition(getOverridePendingTransitionMode(), true);
        }
        super.onCreate(savedInstanceState);
        mContext = this;
        TAG = getClass().getSimpleName();

        // getBundleExtras is called only when the launching Intent carried extras, so overrides
        // never get null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            getBundleExtras(extras);
        }
        // onDestroy checks this same hook to unregister, so the hook must return the same value
        // both times. Registering is possible because this class itself declares the @Subscribe
        // method.
        if (isBindEventBusHere()) {
            EventBus.getDefault().register(this);
        }
        // The translucent status flag needs API 19. The block below, on API 21 and later, lays
        // content out under the status bar and makes that bar transparent.
        if (isWindowTranslucent() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (isApplyStatusBarTranslucency() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);
        }

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        mScreenDensity = displayMetrics.density;
        mScreenHeight = displayMetrics.heightPixels;
        mScreenWidth = displayMetrics.widthPixels;

        // A layout id of 0 skips setContentView entirely.
        if (getContentViewLayoutID() != 0) {
            setContentView(getContentViewLayoutID());
        }
        // When content reaches under the status bar, fitsSystemWindows on the layout's first child
        // pads it below the bar; this hook defaults to true.
        ViewGroup content = findViewById(android.R.id.content);
        if (isNeedTopStatusPadding() && content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(true);
        }
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        mNetworkReceiverRegistered = true;

        // Called last, so extras, metrics, the layout and the receiver are all in place when
        // subclasses set up their views.
        initViewsAndEvents();
    }

    @Override
    public void finish() {
        super.finish();
        // The closing animation is set after super.finish so that it applies to this activity
        // leaving.
        if (toggleOverridePendingTransition() && getOverridePendingTransitionMode() != null) {
            overrideTransition(getOverridePendingTransitionMode(), false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mNetworkReceiverRegistered) {
            unregisterReceiver(mNetworkReceiver);
            mNetworkReceiverRegistered = false;
        }
        if (isBindEventBusHere()) {
            EventBus.getDefault().unregister(this);
        }
    }

    /** 默认标题栏(isLoadDefaultTitleBar 为 true 时由 setContentView 加上)的标题与右侧按钮 */
    public TextView tvTitle;
    public TextView tvRight;

    @Override
    public void setContentView(int layoutResID) {
        // With the default title bar, the layout is inflated without a parent, and its own root
        // layout params are replaced when it is wrapped. tvTitle and tvRight are created only on
        // this path and stay null otherwise.
        if (isLoadDefaultTitleBar()) {
            View content = LayoutInflater.from(this).inflate(layoutResID, null);
            super.setContentView(wrapWithTitleBar(content));
        } else {
            super.setContentView(layoutResID);
        }
    }

    private View wrapWithTitleBar(View content) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // 48dp in pixels; e.g. at density 3.0 this is 144 px, which gives the back icon 36 px of
        // padding on each side.
        int barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        RelativeLayout bar = new RelativeLayout(this);
        bar.setBackgroundColor(Color.WHITE);

        ImageView back = new ImageView(this);
        back.setImageResource(android.R.drawable.ic_menu_revert);
        back.setPadding(barHeight / 4, barHeight / 4, barHeight / 4, barHeight / 4);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(barHeight, barHeight);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bar.addView(back, backParams);

        tvTitle = new TextView(this);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvTitle.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bar.addView(tvTitle, titleParams);

        tvRight = new TextView(this);
        tvRight.setTextColor(Color.BLACK);
        tvRight.setGravity(Gravity.CENTER);
        tvRight.setPadding(barHeight / 4, 0, barHeight / 4, 0);
        // Hidden until a subclass sets text and makes it visible.
        tvRight.setVisibility(View.GONE);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bar.addView(tvRight, rightParams);

        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));
        // A height of 0 with weight 1 makes the content fill all the height below the bar.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    private void overrideTransition(TransitionMode mode, boolean enter) {
        // LEFT slides in from the left and out to the right; every other mode uses the platform
        // fade animations.
        switch (mode) {
            case LEFT:
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            default:
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventCenter eventCenter) {
        if (eventCenter != null) {
            onEventComing(eventCenter);
        }
    }

    /** 打开另一个页面 */
    public void readyGo(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
    }

    public void readyGo(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        // A null bundle starts the activity without extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /** 布局 id,0 表示不设置 */
    public abstract int getContentViewLayoutID();

    /** 初始化视图与事件 */
    public abstract void initViewsAndEvents();

    public void getBundleExtras(Bundle extras) {
    }

    public boolean toggleOverridePendingTransition() {
        return false;
    }

    public TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    public boolean isWindowTranslucent() {
        return false;
    }

    public boolean isLoadDefaultTitleBar() {
        return false;
    }

    public boolean isBindEventBusHere() {
        return false;
    }

    public boolean isApplyStatusBarTranslucency() {
        return false;
    }

    /** 内容顶到状态栏下(透明状态栏)时,是否为状态栏让出顶部空间 */
    public boolean isNeedTopStatusPadding() {
        return true;
    }

    /** 是否强制竖屏 */
    public boolean isForceScreenPortrait() {
        return true;
    }

    public void onEventComing(EventCenter eventCenter) {
    }

    /** 加载中/空/错误视图的目标视图 */
    public View getLoadingTargetView() {
        return null;
    }

    public void onNetworkConnected(NetUtils.NetType type) {
    }

    public void onNetworkDisConnected() {
    }

    public void setRequestedPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
