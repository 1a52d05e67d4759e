/*
 * Stand-in for CityPicker's HotCity (jcenter only; not served here): a city shown among the hot ones.
 */
package com.zaaach.citypicker.model;

public class HotCity extends City {
    public HotCity(String name, String province, String code) {
        super(name, province, code);
    }
}
