/*
 * Stand-in for Android-PickerView's OptionsPickerView (jcenter only; not served here): up to three
 * wheels, linked (setPicker: the second and third lists depend on the choices before) or independent
 * (setNPicker). An item's text is its IPickerViewData text, else toString().
 */
package com.bigkoo.pickerview.view;

import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final NumberPicker[] wheel = new NumberPicker[3];
    private List<T> items1 = Collections.emptyList();
    private List<List<T>> linked2;
    private List<List<List<T>>> linked3;
    private List<T> items2;
    private List<T> items3;
    private boolean isLinked;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        for (int i = 0; i < 3; i++) {
            wheel[i] = addWheel(options.labels[i]);
        }
        NumberPicker.OnValueChangeListener relink = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (isLinked) refresh(wheel[0].getValue(), picker == wheel[0] ? 0 : wheel[1].getValue(), 0);
            }
        };
        wheel[0].setOnValueChangedListener(relink);
        wheel[1].setOnValueChangedListener(relink);
    }

    @Override
    protected int wheelGroupId() {
        return com.dorvelio.xqwk.R.id.optionspicker;
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        setPicker(options1Items, options2Items, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        isLinked = true;
        items1 = options1Items == null ? Collections.<T>emptyList() : options1Items;
        linked2 = options2Items;
        linked3 = options3Items;
        // Selection restarts at the first items here, so a setSelectOptions call made before
        // setPicker is lost; the library keeps the requested positions in its options and applies
        // them whenever the lists are set.
        refresh(0, 0, 0);
    }

    public void setNPicker(List<T> options1Items, List<T> options2Items, List<T> options3Items) {
        isLinked = false;
        items1 = options1Items == null ? Collections.<T>emptyList() : options1Items;
        items2 = options2Items;
        items3 = options3Items;
        refresh(0, 0, 0);
    }

    public void setSelectOptions(int option1) {
        refresh(option1, 0, 0);
    }

    public void setSelectOptions(int option1, int option2) {
        refresh(option1, option2, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        refresh(option1, option2, option3);
    }

    private void refresh(int o1, int o2, int o3) {
        setValues(wheel[0], texts(items1), o1);
        int i1 = wheel[0].getValue();
        List<T> second = isLinked ? pick(linked2, i1) : items2;
        setValues(wheel[1], texts(second), o2);
        int i2 = wheel[1].getValue();
        List<T> third = isLinked ? (linked3 == null ? null : pick(pick(linked3, i1), i2)) : items3;
        setValues(wheel[2], texts(third), o3);
    }

    private static <E> E pick(List<E> list, int index) {
        return list == null || index < 0 || index >= list.size() ? null : list.get(index);
    }

    private static String[] texts(List<?> items) {
        if (items == null) return new String[0];
        String[] out = new String[items.size()];
        for (int i = 0; i < out.length; i++) {
            Object item = items.get(i);
            out[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        return out;
    }

    private int selected(int index) {
        return ((android.view.View) wheel[index].getParent()).getVisibility() == android.view.View.VISIBLE
                ? wheel[index].getValue() : 0;
    }

    @Override
    public void returnData() {
        if (mPickerOptions.optionsSelectListener != null) {
            mPickerOptions.optionsSelectListener.onOptionsSelect(selected(0), selected(1), selected(2), getClickView());
        }
    }
}
