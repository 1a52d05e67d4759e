/*
 * Part of the CityPicker stand-in (jcenter only; not served here): the dialog CityPicker.show() opens,
 * built from framework views.
 */
package com.zaaach.citypicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.HotCity;
import com.zaaach.citypicker.model.LocateState;
import com.zaaach.citypicker.model.LocatedCity;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Builds the picker's full-screen dialog from plain framework views: onCreate loads and sorts the
 * city rows, onCreateView lays out the search box, located-city cell, hot-city grid and list, and
 * filter and showLocation refresh them as the search text or locate state changes. A tap on a city
 * hands it to the CityPicker's listener and closes the dialog, and a fragment recreated without
 * its picker dismisses itself at once.
 */
public class CityPickerDialogFragment extends DialogFragment {
    CityPicker picker;
    private final List<City> allCities = new ArrayList<>();
    private final List<City> shownCities = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView locatedView;
    private int locateState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (picker == null) {
            dismissAllowingStateLoss();
            return;
        }
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar);
        // Each resource row is split at the bar, with the second part as province or the name
        // again when there is none; every city code stays empty here.
        for (String row : getResources().getStringArray(com.dorvelio.xqwk.R.array.citypicker_cities)) {
            String[] parts = row.split("\\|");
            allCities.add(new City(parts[0], parts.length > 1 ? parts[1] : parts[0], ""));
        }
        final Collator collator = Collator.getInstance(Locale.CHINA);
        Collections.sort(allCities, new Comparator<City>() {
            @Override
            public int compare(City a, City b) {
                return collator.compare(a.getName(), b.getName());
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null && picker != null && picker.enableAnim && picker.animStyle != 0) {
            window.setWindowAnimations(picker.animStyle);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        top.setPadding(pad, pad, pad, pad);
        EditText search = new EditText(context);
        search.setHint("输入城市名");
        search.setSingleLine();
        top.addView(search, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setPadding(pad, 0, 0, 0);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        top.addView(cancel);
        root.addView(top);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setPadding(pad, 0, pad, pad);
        header.addView(label(context, "当前定位城市"));
        locatedView = cell(context, "");
        locatedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locateState == LocateState.SUCCESS && picker.locatedCity != null) {
                    pick(0, picker.locatedCity);
                } else if (locateState == LocateState.FAILURE) {
                    showLocation(null, LocateState.LOCATING);
                    if (picker.listener != null) picker.listener.onLocate();
                }
            }
        });
        header.addView(locatedView);
        if (!picker.hotCities.isEmpty()) {
            header.addView(label(context, "热门城市"));
            LinearLayout row = null;
            for (int i = 0; i < picker.hotCities.size(); i++) {
                if (i % 3 == 0) {
                    row = new LinearLayout(context);
                    header.addView(row);
                }
                final HotCity hot = picker.hotCities.get(i);
                final int position = i;
                TextView item = cell(context, hot.getName());
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pick(position, hot);
                    }
                });
                row.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
        }

        ListView list = new ListView(context);
        list.addHeaderView(header, null, false);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int index = position - 1;
                if (index >= 0 && index < shownCities.size()) pick(index, shownCities.get(index));
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString().trim());
            }
        });
        filter("");

        if (picker.locatedCity != null) {
            showLocation(picker.locatedCity, LocateState.SUCCESS);
        } else {
            showLocation(null, LocateState.LOCATING);
            if (picker.listener != null) picker.listener.onLocate();
        }
        return root;
    }

    private static TextView label(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.GRAY);
        view.setPadding(0, 16, 0, 8);
        return view;
    }

    private static TextView cell(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.BLACK);
        view.setGravity(Gravity.CENTER);
        view.setPadding(8, 20, 8, 20);
        return view;
    }

    private void filter(String query) {
        shownCities.clear();
        List<String> names = new ArrayList<>();
        for (City city : allCities) {
            if (query.isEmpty() || city.getName().contains(query) || city.getProvince().contains(query)) {
                shownCities.add(city);
                names.add(city.getName());
            }
        }
        adapter.clear();
        adapter.addAll(names);
        adapter.notifyDataSetChanged();
    }

    void showLocation(LocatedCity city, int state) {
        locateState = state;
        if (locatedView == null) return;
        if (state == LocateState.SUCCESS && city != null) {
            locatedView.setText(city.getName());
        } else if (state == LocateState.FAILURE) {
            locatedView.setText("定位失败，点击重试");
        } else {
            locatedView.setText("正在定位…");
        }
    }

    private void pick(int position, City city) {
        if (picker.listener != null) picker.listener.onPick(position, city);
        dismissAllowingStateLoss();
    }
}
