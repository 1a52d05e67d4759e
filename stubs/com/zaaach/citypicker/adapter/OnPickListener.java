/*
 * Stand-in for CityPicker's OnPickListener (jcenter only; not served here): onPick with the chosen
 * city, onLocate when the picker wants a (new) location, answered with CityPicker.locateComplete.
 */
package com.zaaach.citypicker.adapter;

import com.zaaach.citypicker.model.City;

public interface OnPickListener {
    void onPick(int position, City data);

    void onLocate();
}
