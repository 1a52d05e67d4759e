/*
 * Holds a seven-day selection for a repeating wake-up time and turns it into display labels and
 * numeric day codes. The weekList array, indexed 0 for Sunday through 6 for Saturday, is the
 * shared state: setOneDay, setAllDayChoice and setData change it, selectWeekText or setResultTime
 * turn it into resultTime and pass selected indices to time.setWeek, and getShowString,
 * getResultTime and getSelectedArray format the result. The display methods read the stored
 * resultTime rather than recomputing it, so selectWeekText or setResultTime has to run after the
 * selection changes. getValueOfWeekDay and getWeekDayOfValue convert between day characters and
 * the Monday-1 to Sunday-7 numbering.
 */
package com.sdk.orion.bean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class WakeUpDateCreator {

    /**
     * Labels written to resultTime by selectWeekText; getResultTime and getShowString pass these
     * four through unchanged and prefix any other value with 每周.
     */
    public static final String WEEKINF_DAY = "工作日";
    public static final String WEEKEND = "周末";
    public static final String EVERYDAY = "每天";
    public static final String OLAY_ONE = "仅一次";
    /**
     * Number of slots in weekList; a selection count equal to it means every day is chosen.
     */
    public static final int WEEK_COUNT = 7;
    public static final int WEEK_ONE = 1;
    public static final int WEEK_TWO = 2;
    public static final int WEEK_THREE = 3;
    public static final int WEEK_FOUR = 4;
    public static final int WEEK_FIVE = 5;
    public static final int WEEK_SIX = 6;
    /**
     * Day characters by weekList index, Sunday first: index 0 is 日 and index 6 is 六, so index
     * order differs from the Monday-1 codes of getValueOfWeekDay.
     */
    public static final String[] TEMPTIME = {"日", "一", "二", "三", "四", "五", "六"};
    /**
     * Selection state per day; the constructor fills every slot, and setData can replace the whole
     * array, after which all methods read the new one.
     */
    public NormalSheetBean[] weekList = new NormalSheetBean[WEEK_COUNT];

    /**
     * Alarm time in epoch milliseconds; 0 means unset, and getShowString replaces 0 with the
     * current time.
     */
    public long timeMillis;
    /**
     * Day text built by selectWeekText or setResultTime; stays null until one of them runs.
     */
    public String resultTime;
    /**
     * Formatted time cached by getShowString; getShowTime returns whatever the last call stored.
     */
    public String showTime;
    public SimpleDateFormat showDate;
    public WakeUpTimeData time;


    /**
     * Starts with all seven days unselected, each bean labelled with the TEMPTIME entry at the
     * same index, plus a fresh WakeUpTimeData.
     */
    public WakeUpDateCreator() {
        super();
        for (int i = 0; i < weekList.length; i++) {
            NormalSheetBean bean = new NormalSheetBean();
            bean.setSelect(false);
            bean.setWeek(TEMPTIME[i]);
            weekList[i] = bean;
        }
        time = new WakeUpTimeData();
    }

    /**
     * 根据汉字获取代表的星期int值
     * 周一: 1，周二: 2，周三: 3，周四: 4，周五: 5，周六: 6，周日: 7，其他: 0
     *
     * @param weekDay
     * @return
     */
    public static int getValueOfWeekDay(String weekDay) {
        int day = 0;
        // Switching on a null String throws NullPointerException; any unmatched text leaves day at
        // 0.
        switch (weekDay) {
            case "日":
                // Sunday is index 0 in weekList but is coded 7 here (WEEK_SIX + 1), so
                // getSelectedArray with Sunday and Monday selected yields {7, 1}.
                day = WEEK_SIX + 1;
                break;
            case "一":
                day = WEEK_ONE;
                break;
            case "二":
                day = WEEK_TWO;
                break;
            case "三":
                day = WEEK_THREE;
                break;
            case "四":
                day = WEEK_FOUR;
                break;
            case "五":
                day = WEEK_FIVE;
                break;
            case "六":
                day = WEEK_SIX;
                break;
        }
        return day;
    }

    /**
     * @param start 周一（1）到周日（7）
     * @return 对应的汉字，其他值返回空串
     */
    public static String getWeekDayOfValue(int start) {
        String weekDay = "";
        switch (start) {
            // Inverse of getValueOfWeekDay: 7 maps back to 日, so a round trip returns the same
            // character for every TEMPTIME entry.
            case 7:
                weekDay = "日";
                break;
            case 1:
                weekDay = "一";
                break;
            case 2:
                weekDay = "二";
                break;
            case 3:
                weekDay = "三";
                break;
            case 4:
                weekDay = "四";
                break;
            case 5:
                weekDay = "五";
                break;
            case 6:
                weekDay = "六";
                break;
        }
        return weekDay;
    }

    /**
     * The four fixed labels come back as they are; any other text, such as the '一 三 ' list from
     * selectWeekText, gets the 每周 prefix, giving '每周一 三 '.
     */
    public String getResultTime() {

        if (OLAY_ONE.equals(resultTime)) {
            return resultTime;
        } else if (WEEKEND.equals(resultTime)) {
            return resultTime;
        } else if (WEEKINF_DAY.equals(resultTime)) {
            return resultTime;
        } else if (EVERYDAY.equals(resultTime)) {
            return resultTime;
        } else {
            return "每周" + resultTime;
        }
    }

    /**
     * Collects Monday-1 to Sunday-7 codes for selected days in weekList order, so Sunday (index 0)
     * comes first: Sunday and Saturday selected gives {7, 6}. Nothing selected gives an empty
     * array.
     */
    public int[] getSelectedArray() {
        List<Integer> list = new ArrayList<>();
        NormalSheetBean[] array = getWeekList();
        for (int i = 0; i < array.length; i++) {
            if (array[i].isSelect()) {
                list.add(getValueOfWeekDay(array[i].getWeek()));
            }
        }
        int[] selectArray = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            selectArray[i] = list.get(i);
        }
        return selectArray;
    }

    /**
     * Chooses the format by the count of selected days: none gives a full date and time with
     * weekday name and no label, all seven gives 每天 plus HH:mm, and one to six gives the stored
     * resultTime label plus HH:mm.
     */
    public String getShowString() {
        String res = "";
        // Fills in the current time on first use and stores it, so later calls reuse that same
        // moment.
        if (timeMillis == 0) {
            timeMillis = System.currentTimeMillis();
        }
        if (selectWeekDays() == 0) {
            // SimpleDateFormat uses the default locale and time zone, so the weekday name from EEE
            // follows the device settings.
            showDate = new SimpleDateFormat("yyyy/MM/dd/EEE HH:mm");
            showTime = showDate.format(timeMillis);
        }
        if (selectWeekDays() == WEEK_COUNT) {
            showDate = new SimpleDateFormat("HH:mm");
            showTime = showDate.format(timeMillis);
            res = EVERYDAY;
        }
        // resultTime is used as stored here; for example resultTime '一 三 ' with 07:30 yields '每周一
        // 三 07:30'.
        if (selectWeekDays() < WEEK_COUNT && selectWeekDays() > 0) {
            showDate = new SimpleDateFormat("HH:mm");
            showTime = showDate.format(timeMillis);
            if (OLAY_ONE.equals(resultTime)) {
                res = resultTime;
            } else if (WEEKEND.equals(resultTime)) {
                res = resultTime;
            } else if (WEEKINF_DAY.equals(resultTime)) {
                res = resultTime;
            } else if (EVERYDAY.equals(resultTime)) {
                res = resultTime;
            } else {
                res = "每周" + resultTime;
            }
        }
        return res + showTime;
    }

    public String getShowTime() {
        return showTime;
    }

    public WakeUpTimeData getTime() {
        return time;
    }


    public long getTimeMillis() {
        return timeMillis;
    }

    public NormalSheetBean[] getWeekList() {
        return weekList;
    }

    /**
     * Re-scans weekList on every call, so the count reflects changes made through setData or
     * directly on the beans.
     */
    public int selectWeekDays() {
        int size = 0;
        for (int i = 0; i < weekList.length; i++) {
            if (weekList[i].isSelect()) {
                size++;
            }
        }
        return size;
    }

    /**
     * Later checks override earlier ones: a Sunday-plus-Saturday pair becomes 周末 instead of '日 六
     * ', Monday to Friday becomes 工作日, no days become 仅一次 and all seven become 每天.
     */
    public void selectWeekText() {
        time.setWeekClear();
        String week = "";
        if (selectWeekDays() == 1) {
            for (int i = 0; i < weekList.length; i++) {
                if (weekList[i].isSelect()) {
                    week = weekList[i].getWeek();
                    time.setWeek(i);
                }
            }
        }
        // Two to six days give space-separated characters in Sunday-first order with a trailing
        // space, e.g. Monday and Wednesday give '一 三 '. When all seven are selected neither branch
        // runs, so time.setWeek is not called for them.
        if (selectWeekDays() < WEEK_COUNT && selectWeekDays() > 1) {
            StringBuffer weeks = new StringBuffer();
            for (int i = 0; i < weekList.length; i++) {
                if (weekList[i].isSelect()) {
                    weeks.append(weekList[i].getWeek() + " ");
                    time.setWeek(i);
                }
            }
            week = weeks.toString();
        }
        if (selectWeekDays() == WEEK_COUNT) {
            week = EVERYDAY;
        }
        // Index 0 is Sunday and index 6 is Saturday, so this pair is the weekend.
        if (selectWeekDays() == 2 && weekList[0].isSelect() && weekList[WEEK_COUNT - 1].isSelect()) {
            week = WEEKEND;
        }
        if (selectWeekDays() == 0) {
            week = OLAY_ONE;
        }
        // Indices 1 to 5 are Monday to Friday.
        if (selectWeekDays() == 5
                && weekList[1].isSelect()
                && weekList[2].isSelect()
                && weekList[3].isSelect()
                && weekList[4].isSelect()
                && weekList[5].isSelect()) {
            week = WEEKINF_DAY;
        }
        resultTime = week;
    }

    /**
     * resultTime is left unchanged until selectWeekText or setResultTime runs.
     */
    public void setAllDayChoice() {
        for (int i = 0; i < weekList.length; i++) {
            weekList[i].setSelect(true);
        }
    }

    /**
     * 替换星期列表
     *
     * @param weekList
     */
    public void setData(NormalSheetBean[] weekList) {
        // Stores the given array reference itself, so later edits to it are seen here; loops then
        // run over its actual length.
        this.weekList = weekList;
    }

    /**
     * Takes a Monday-1 to Sunday-7 code and maps 7 to index 0, while codes 1 to 6 already equal
     * their indices. Other days stay selected; with the default seven-slot array, values outside 0
     * to 7 throw ArrayIndexOutOfBoundsException.
     */
    public void setOneDay(int week) {
        if (week == WEEK_COUNT) week = 0;
        weekList[week].setSelect(true);
    }

    /**
     * Joins selected day characters with no separator and never substitutes the fixed labels:
     * Monday and Wednesday give '一三', which getResultTime shows as '每周一三', and an empty selection
     * gives '每周'.
     */
    public void setResultTime() {
        StringBuffer weeks = new StringBuffer();
        for (int i = 0; i < weekList.length; i++) {
            if (weekList[i].isSelect()) {
                weeks.append(weekList[i].getWeek());
                time.setWeek(i);
            }
        }
        resultTime = weeks.toString();
    }

    /**
     * Setting 0 lets getShowString substitute the current time.
     */
    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }
}
