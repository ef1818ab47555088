/*
 * Pins how a "yyyy-MM-dd HH:mm" value splits into a compact date and a six-digit time ending in
 * "00". The split must work with one or two spaces between the parts, and empty input must give ""
 * for both.
 */
package com.android.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void pickerAndDraftFormsSplitIntoBackendDateAndTime() {
        assertEquals("20240105", StringUtils.getDatePart("2024-01-05 08:30"));
        assertEquals("083000", StringUtils.getTimePart("2024-01-05 08:30"));
        assertEquals("20240105", StringUtils.getDatePart("2024-01-05  08:30"));
        assertEquals("083000", StringUtils.getTimePart("2024-01-05  08:30"));
        assertEquals("", StringUtils.getDatePart(""));
        assertEquals("", StringUtils.getTimePart(""));
    }
}
