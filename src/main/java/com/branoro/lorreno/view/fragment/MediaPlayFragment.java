/*
 * Base fragment that registers itself on attach with a host implementing BackHandlerInterface, so
 * the host can offer back presses to it first; the default onBackPressed returns false and handles
 * nothing.
 */
package com.branoro.lorreno.view.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * 播放页 Fragment 基类：宿主 Activity 把返回键先交给当前 Fragment
 */
public class MediaPlayFragment extends Fragment {

    public interface BackHandlerInterface {
        void setSelectedFragment(MediaPlayFragment selectedFragment);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that do not implement the interface are skipped; each attach calls
        // setSelectedFragment again.
        if (context instanceof BackHandlerInterface) {
            ((BackHandlerInterface) context).setSelectedFragment(this);
        }
    }

    /**
     * @return true 表示已处理返回键
     */
    public boolean onBackPressed() {
        return false;
    }
}
