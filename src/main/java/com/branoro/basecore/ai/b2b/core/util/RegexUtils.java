/*
 * Checks names against two character-class patterns. Each method returns true if any single
 * character matches, and false for null.
 */
package com.branoro.basecore.ai.b2b.core.util;

import java.util.regex.Pattern;

/**
 * 名称校验: 只允许中文、字母、数字、下划线、横线和空格
 */
public class RegexUtils {

    /**
     * This negated class flags any character outside U+4E00–U+9FA5, ASCII letters, digits,
     * underscore, hyphen and space; for example, "ab!" matches on the "!".
     */
    private static final Pattern OTHER_CHAR = Pattern.compile("[^\\u4e00-\\u9fa5a-zA-Z0-9_\\- ]");
    private static final Pattern SPECIAL_SYMBOL = Pattern.compile("[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?！￥…（）—【】‘；：”“’。，、？\"\\\\]");

    /** 含有允许范围之外的字符(如表情) */
    public static boolean hasOtherChar(String str) {
        return str != null && OTHER_CHAR.matcher(str).find();
    }

    /** 含有标点等特殊符号 */
    public static boolean hasSpecialSymbol(String str) {
        return str != null && SPECIAL_SYMBOL.matcher(str).find();
    }
}
