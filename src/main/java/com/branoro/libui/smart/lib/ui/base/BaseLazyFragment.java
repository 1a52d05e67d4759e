/*
 * Base fragment that turns Android lifecycle callbacks and setUserVisibleHint calls into
 * lazy-loading hooks: a first-visible callback, later visible and invisible callbacks, and view
 * setup. onCreate registers with the default EventBus when the subclass asks for it. onCreateView
 * inflates the subclass layout, and onViewCreated records screen metrics and builds the
 * loading/empty/error overlay controller before handing the view to initViewsAndEvents. The flags
 * isFirstResume, isFirstVisible, isFirstInvisible and isPrepared are shared between the lifecycle
 * methods and setUserVisibleHint, so the order in which those calls arrive decides which hook
 * fires. Helpers start activities and show a Snackbar message.
 */
package com.branoro.libui.smart.lib.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.libui.smart.lib.ui.eventbus.EventCenter;
import com.branoro.libui.smart.lib.ui.loading.VaryViewHelperController;
import com.branoro.libui.smart.lib.ui.utils.CommonUtils;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 懒加载Fragment基类
 */
public abstract class BaseLazyFragment extends Fragment {

    /**
     * Static, so every instance shares it; onCreate overwrites it with the simple class name of
     * the most recently created fragment.
     */
    public static String TAG_LOG;
    /**
     * 屏幕宽度
     */
    public int mScreenWidth = 0;
    /**
     * 屏幕高度
     */
    public int mScreenHeight = 0;
    /**
     * The Screen density.
     */
    public float mScreenDensity = 0;
    /**
     * The Context.
     */
    public Context mContext = null;
    /**
     * 是否为第一次启动
     */
    public boolean isFirstResume = true;
    /**
     * Cleared by the first setUserVisibleHint(true), which sends that first show through
     * initPrepare instead of onUserVisible.
     */
    public boolean isFirstVisible = true;
    /**
     * Cleared by the first setUserVisibleHint(false), which then goes to the empty
     * onFirstUserInvisible rather than onUserInvisible.
     */
    public boolean isFirstInvisible = true;
    /**
     * Set by whichever of onActivityCreated or the first visible hint runs first; the second
     * caller sees it true and fires onFirstUserVisible.
     */
    public boolean isPrepared;
    /**
     * Stays null unless getLoadingTargetView returned a view in onViewCreated; every toggle method
     * throws while it is null.
     */
    public VaryViewHelperController mVaryViewHelperController = null;

    /**
     * 初始化工作
     */
    private synchronized void initPrepare() {
        // Two-step gate. A ViewPager page, for example, can get setUserVisibleHint(true) before
        // onActivityCreated: the hint only sets the flag, and onActivityCreated then fires
        // onFirstUserVisible. A page never hinted visible never gets that hook. The flag is never
        // reset, so any later call fires the hook again.
        if (isPrepared) {
            onFirstUserVisible();
        } else {
            isPrepared = true;
        }
    }

    /**
     * 获取跳转的Intent
     *
     * @param cls 目标类
     * @return the go intent
     */
    public Intent getGoIntent(Class<?> cls) {
        return new Intent(this.getActivity(), cls);
    }

    /**
     * 获取FragmentManager
     *
     * @return the support fragment manager
     */
    public FragmentManager getSupportFragmentManager() {
        // getActivity() is null before attach and after detach, so calling this at those times
        // throws NullPointerException.
        return this.getActivity().getSupportFragmentManager();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initPrepare();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for showToast, which casts it back to Activity.
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG_LOG = this.getClass().getSimpleName();
        // isBindEventBusHere is asked again in onDestroy, so it must return the same value both
        // times or registration and unregistration get out of step.
        if (isBindEventBusHere()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutResId = this.getContentViewLayoutID();
        if (layoutResId != 0) {
            // With a null parent, the layout root's layout_* attributes are not applied against
            // the container; a zero id falls through to the default Fragment view, which is null.
            return inflater.inflate(layoutResId, null);
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isBindEventBusHere()) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the support Fragment's private child manager field through reflection when
            // the fragment detaches; if the field is not found or cannot be written, the checked
            // exception is rethrown as RuntimeException and detaching fails.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    //===On EventBus===/

    /**
     * onEventBusCome
     * <h3>You can get event object and do some working here<h/3>
     * if isBindEventBus return true
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(EventCenter eventCenter) {
        // The @Subscribe annotation makes EventBus deliver this on the main thread; null events
        // are dropped before reaching onEventComing.
        if (eventCenter != null) {
            onEventComing(eventCenter);
        }
    }

    public void onEventMainThread(EventCenter center) {
        if (center != null) {
            onEventComing(center);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a fragment currently hinted visible reports going invisible on pause, so hidden
        // pager pages stay silent.
        if (this.getUserVisibleHint()) {
            onUserInvisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume is skipped because the first show is reported through initPrepare and
        // onFirstUserVisible; later resumes of a visible fragment call onUserVisible.
        if (isFirstResume) {
            isFirstResume = false;
            return;
        }
        if (this.getUserVisibleHint()) {
            onUserVisible();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getLoadingTargetView() != null) {
            mVaryViewHelperController = new VaryViewHelperController(getLoadingTargetView());

        }
        // Screen metrics are filled before initViewsAndEvents so subclasses can read mScreenWidth,
        // mScreenHeight and mScreenDensity there; they stay 0 until this point.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenDensity = dm.density;
        mScreenHeight = dm.heightPixels;
        mScreenWidth = dm.widthPixels;

        initViewsAndEvents(view);
    }

    /**
     * 页面跳转（无结果返回）
     *
     * @param cls Activity.class 目标Activity
     */
    public void readyGo(Class<?> cls) {
        Intent intent = this.getGoIntent(cls);
        startActivity(intent);
    }

    /**
     * 页面跳转（有结果返回）
     *
     * @param cls         Activity.class 目标Activity
     * @param requestCode 结果识别码
     */
    public void readyGoForResult(Class<?> cls, int requestCode) {
        Intent intent = this.getGoIntent(cls);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Fragment是否可见
     * Fragment唯一除了Activity生命周期外的回调
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Any NullPointerException from the super call or the hooks is caught and only printed,
        // for example a hook that uses views before onCreateView has run.
        try {
            super.setUserVisibleHint(isVisibleToUser);
            if (isVisibleToUser) {
                if (isFirstVisible) {
                    isFirstVisible = false;
                    initPrepare();
                } else {
                    onUserVisible();
                }
            } else {
                if (isFirstInvisible) {
                    isFirstInvisible = false;
                    // onFirstUserInvisible has an empty body, so the first hide reaches no
                    // subclass hook.
                    onFirstUserInvisible();
                } else {
                    onUserInvisible();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * 第一次可见
     */
    public abstract void onFirstUserVisible();

    private void onFirstUserInvisible() {

    }

    /**
     * 可见的
     */
    public abstract void onUserVisible();

    /**
     * 不可见的
     */
    public abstract void onUserInvisible();

    /**
     * 设置layout
     *
     * @return the content view layout id
     */
    public abstract int getContentViewLayoutID();

    /**
     * 是否注册EventBus
     */
    public abstract boolean isBindEventBusHere();

    /**
     * 处理收到的EventBus事件
     *
     * @param event the event
     */
    public abstract void onEventComing(EventCenter event);

    /**
     * 初始化
     *
     * @param view the view
     */
    public abstract void initViewsAndEvents(View view);

    /**
     * 显示通用loading
     *
     * @return the loading target view
     */
    public abstract View getLoadingTargetView();

    /**
     * Show toast.
     *
     * @param msg the msg
     */
    public void showToast(String msg) {
        // Null or empty messages (per CommonUtils.isEmpty) show nothing; otherwise a short
        // Snackbar is anchored to the activity's decor view, which needs mContext to be an
        // Activity.
        if (msg == null || CommonUtils.isEmpty(msg)) {
            return;
        }

        Snackbar.make(((Activity) mContext).getWindow().getDecorView(), msg, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * 显示网络出错页面
     *
     * @param show     the show
     * @param listener the listener
     */
    public void toggleNetworkError(boolean show, View.OnClickListener listener) {
        if (mVaryViewHelperController == null) {
            throw new IllegalArgumentException("You must return a right target view for loading");
        }

        // Showing swaps the overlay in over the target view; hiding calls restore to bring back
        // the original content, and the other toggles follow the same pattern.
        if (show) {
            mVaryViewHelperController.showNetworkError(listener);
        } else {
            mVaryViewHelperController.restore();
        }
    }

    /**
     * 显示空统页面
     *
     * @param show     the show
     * @param tip      the tip
     * @param listener the listener
     */
    public void toggleShowEmpty(boolean show, String tip, View.OnClickListener listener) {
        if (mVaryViewHelperController == null) {
            throw new IllegalArgumentException("You must return a right target view for loading");
        }
        if (show) {
            mVaryViewHelperController.showEmpty(tip, listener);
        } else {
            mVaryViewHelperController.restore();
        }
    }

    /**
     * 显示错误页面
     *
     * @param show     the show
     * @param message  the message
     * @param listener the listener
     */
    public void toggleShowError(boolean show, String message, View.OnClickListener listener) {
        if (mVaryViewHelperController == null) {
            throw new IllegalArgumentException("You must return a right target view for loading");
        }

        if (show) {
            mVaryViewHelperController.showError(message, listener);
        } else {
            mVaryViewHelperController.restore();
        }
    }

    /**
     * 显示loading页面
     *
     * @param show the show
     * @param msg  the msg
     */
    public void toggleShowLoading(boolean show, String msg) {
        if (mVaryViewHelperController == null) {
            throw new IllegalArgumentException("You must return a right target view for loading");
        }

        if (show) {
            mVaryViewHelperController.showLoading(msg);
        } else {
            mVaryViewHelperController.restore();
        }
    }

    public void readyGo(Class<?> cls, Bundle bundle) {
        Intent intent = this.getGoIntent(cls);
        // A null bundle sends the intent without extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void readyGoForResult(Class<?> cls, int requestCode, Bundle bundle) {
        Intent intent = this.getGoIntent(cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }
}
