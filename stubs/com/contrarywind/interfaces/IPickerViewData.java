/*
 * Stand-in for the contrarywind wheelview's IPickerViewData (com.contrarywind:wheelview, jcenter only;
 * not served here): an item that gives its own text to the Android-PickerView stand-in's wheels.
 */
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
