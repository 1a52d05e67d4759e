package com.branoro.lorreno.view.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;



/**
 * 乐橙录像回放：参数 RESID 为通道 uuid
 */
public class MediaPlayBackFragment extends MediaPlayFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView view = new TextView(getContext());
        Bundle args = getArguments();
        view.setText(args != null ? args.getString("RESID") : null);
        return view;
    }
}
