package com.bigkoo.pickerview;

import android.app.Application;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PickerViewTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void linkedOptionsReturnTheChosenPositions() {
        final int[] chosen = new int[3];
        OptionsPickerView<String> picker = new OptionsPickerBuilder(activity, (o1, o2, o3, v) -> {
            chosen[0] = o1;
            chosen[1] = o2;
            chosen[2] = o3;
        }).build();
        List<List<String>> units = Arrays.asList(Collections.singletonList("1单元"), Arrays.asList("1单元", "2单元"));
        picker.setPicker(Arrays.asList("1栋", "2栋"), units);

        picker.setSelectOptions(1, 1);
        picker.returnData();
        assertArrayEquals(new int[]{1, 1, 0}, chosen);

        // a unit beyond the first building's list falls back to its last unit
        picker.setSelectOptions(0, 1);
        picker.returnData();
        assertArrayEquals(new int[]{0, 0, 0}, chosen);
    }

    @Test
    public void timeOutsideTheRangeIsBroughtIntoIt() {
        final Date[] chosen = new Date[1];
        Calendar start = Calendar.getInstance();
        start.set(2026, Calendar.JANUARY, 15, 0, 0, 0);
        Calendar end = Calendar.getInstance();
        end.set(2026, Calendar.MARCH, 10, 0, 0, 0);
        Calendar before = Calendar.getInstance();
        before.set(2025, Calendar.JUNE, 1, 0, 0, 0);
        TimePickerView picker = new TimePickerBuilder(activity, (date, v) -> chosen[0] = date)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setDate(before)
                .setRangDate(start, end)
                .build();

        picker.returnData();

        Calendar result = Calendar.getInstance();
        result.setTime(chosen[0]);
        assertEquals(2026, result.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, result.get(Calendar.MONTH));
        assertEquals(15, result.get(Calendar.DAY_OF_MONTH));
    }
}
