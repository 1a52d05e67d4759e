/*
 * Stand-in for the parkingwang keyboard's KeyboardEngine (jcenter only; not served here): which keys
 * the keyboard offers for a plate position. Position 0: province abbreviations, the local province
 * first; position 1: letters; later positions: digits and letters (no I or O); the last position of
 * an ordinary plate also 学 警 港 澳 挂.
 */
package com.parkingwang.keyboard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KeyboardEngine {
    private static final Map<String, String> PROVINCES = new LinkedHashMap<>();

    static {
        String[][] pairs = {{"北京", "京"}, {"天津", "津"}, {"上海", "沪"}, {"重庆", "渝"}, {"河北", "冀"},
                {"河南", "豫"}, {"云南", "云"}, {"辽宁", "辽"}, {"黑龙江", "黑"}, {"湖南", "湘"}, {"安徽", "皖"},
                {"山东", "鲁"}, {"新疆", "新"}, {"江苏", "苏"}, {"浙江", "浙"}, {"江西", "赣"}, {"湖北", "鄂"},
                {"广西", "桂"}, {"甘肃", "甘"}, {"山西", "晋"}, {"内蒙古", "蒙"}, {"陕西", "陕"}, {"吉林", "吉"},
                {"福建", "闽"}, {"贵州", "贵"}, {"广东", "粤"}, {"青海", "青"}, {"西藏", "藏"}, {"四川", "川"},
                {"宁夏", "宁"}, {"海南", "琼"}};
        for (String[] pair : pairs) PROVINCES.put(pair[0], pair[1]);
    }

    private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ";
    private static final String DIGITS = "0123456789";

    private boolean hideOKKey;
    private String localProvince;

    public void setHideOKKey(boolean hide) {
        this.hideOKKey = hide;
    }

    public boolean isHideOKKey() {
        return hideOKKey;
    }

    /** The province by its name ("广东省", "广东", "内蒙古自治区"); its abbreviation is offered first. */
    public void setLocalProvinceName(String name) {
        localProvince = null;
        if (name == null) return;
        for (Map.Entry<String, String> entry : PROVINCES.entrySet()) {
            if (name.startsWith(entry.getKey())) {
                localProvince = entry.getValue();
                return;
            }
        }
    }

    List<String> keysFor(int position, int length) {
        List<String> keys = new ArrayList<>();
        if (position == 0) {
            if (localProvince != null) keys.add(localProvince);
            for (String abbreviation : PROVINCES.values()) {
                if (!abbreviation.equals(localProvince)) keys.add(abbreviation);
            }
            return keys;
        }
        if (position > 1) {
            for (char c : DIGITS.toCharArray()) keys.add(String.valueOf(c));
        }
        for (char c : LETTERS.toCharArray()) keys.add(String.valueOf(c));
        if (position == length - 1 && length == 7) {
            for (String special : new String[]{"学", "警", "港", "澳", "挂"}) keys.add(special);
        }
        return keys;
    }
}
