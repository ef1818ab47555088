/*
 * Null-tolerant text helpers for EditText and TextView widgets: a null getText counts as empty and
 * trims to "", and any other text goes to StringUtils.trim or StringUtils.isEmpty. The isNotEmpty
 * variants simply negate isEmpty.
 */
package com.android.utils;

import android.text.Editable;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 工具方法
 *
 */
public class ToolUtils {

    public static String trim(EditText et) {
        Editable text = et.getText();
        return text == null ? "" : StringUtils.trim(text.toString());
    }

    public static String trim(TextView tv) {
        CharSequence text = tv.getText();
        return text == null ? "" : StringUtils.trim(text.toString());
    }

    /**
     * EditText is a TextView, so the compile-time type of the argument picks between the two
     * overloads, and both apply the same check.
     */
    public static boolean isEmpty(EditText et) {
        Editable text = et.getText();
        return text == null ? true : StringUtils.isEmpty(text.toString());
    }

    public static boolean isEmpty(TextView tv) {
        CharSequence text = tv.getText();
        return text == null ? true : StringUtils.isEmpty(text.toString());
    }

    public static boolean isNotEmpty(EditText et) {
        return !isEmpty(et);
    }

    public static boolean isNotEmpty(TextView tv) {
        return !isEmpty(tv);
    }
}
