/*
 * Stand-in for CityPicker (com.zaaach:citypicker 2.x, jcenter only; not served here). show() opens a
 * full-screen dialog fragment: a search box, the located city (tap to pick it, or to locate again
 * after a failure), the hot cities and the city list (res/values/libs_citypicker.xml, sorted, filtered
 * by the search text). A pick closes it and calls onPick; onLocate is called when it opens without a
 * located city, and locateComplete shows the answer.
 */
package com.zaaach.citypicker;

import android.support.v4.app.FragmentManager;

import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.HotCity;
import com.zaaach.citypicker.model.LocatedCity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CityPicker {
    static final String TAG = "CityPicker";
    private static CityPicker instance;

    private WeakReference<FragmentManager> fragmentManager;
    boolean enableAnim;
    int animStyle;
    LocatedCity locatedCity;
    List<HotCity> hotCities = new ArrayList<>();
    OnPickListener listener;
    private WeakReference<CityPickerDialogFragment> shown = new WeakReference<>(null);

    public static synchronized CityPicker getInstance() {
        if (instance == null) instance = new CityPicker();
        return instance;
    }

    public CityPicker setFragmentManager(FragmentManager manager) {
        this.fragmentManager = new WeakReference<>(manager);
        return this;
    }

    public CityPicker enableAnimation(boolean enable) {
        this.enableAnim = enable;
        return this;
    }

    public CityPicker setAnimationStyle(int style) {
        this.animStyle = style;
        return this;
    }

    public CityPicker setLocatedCity(LocatedCity city) {
        this.locatedCity = city;
        return this;
    }

    public CityPicker setHotCities(List<HotCity> cities) {
        this.hotCities = cities == null ? new ArrayList<HotCity>() : cities;
        return this;
    }

    public CityPicker setOnPickListener(OnPickListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        FragmentManager manager = fragmentManager == null ? null : fragmentManager.get();
        if (manager == null) return;
        CityPickerDialogFragment old = (CityPickerDialogFragment) manager.findFragmentByTag(TAG);
        if (old != null) old.dismissAllowingStateLoss();
        CityPickerDialogFragment dialog = new CityPickerDialogFragment();
        dialog.picker = this;
        shown = new WeakReference<>(dialog);
        dialog.show(manager, TAG);
    }

    /** The answer to onLocate: the located city and LocateState.SUCCESS or FAILURE. */
    public void locateComplete(LocatedCity city, int state) {
        if (state == com.zaaach.citypicker.model.LocateState.SUCCESS) locatedCity = city;
        CityPickerDialogFragment dialog = shown.get();
        if (dialog != null) dialog.showLocation(city, state);
    }
}
