/*
 * Compound view holding a date picker and a 24-hour time picker. Hour and minute start at the
 * current time and are updated by the time picker's change callback. getDayAndTime joins the
 * picked date and the tracked time into a zero-padded string. OnTimeGetter declares a callback for
 * passing such a string on.
 */
package com.renvanix.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.dallelin.yunli.R;

import java.util.Calendar;

/**
 * 自定义时间日期控件
 * setIs24HourView(Boolean.valueOf(true));
 * 当将属性设置为true时，时间选择将以24小时为基础；
 * 当将属性设置为false时，时间选择将以12小时为基础显示。
 */
public class DateAndTime extends LinearLayout implements TimePicker.OnTimeChangedListener{
    private DatePicker dp;
    private TimePicker tp;
    private int hour;
    private int minute;

    public DateAndTime(Context context) {
        this(context, null);
    }

    /**
     * Reading the time from the Calendar is needed because onTimeChanged fires only on a change.
     * Without it an untouched picker would report 00:00.
     */
    protected DateAndTime(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.date_and_time, this);
        dp = (DatePicker) findViewById(R.id.datePicker);
        tp = (TimePicker) findViewById(R.id.timePicker);
        tp.setIs24HourView(true);
        tp.setOnTimeChangedListener(this);
        Calendar c=Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute =c.get(Calendar.MINUTE);
    }



    /**
     * 获取当前日期时间
     * @return yyyy-mm-dd hh:mm
     */
    public String getDayAndTime() {
        StringBuilder sb = new StringBuilder();
        String monstr;
        // DatePicker months are zero-based, so month 0 becomes 1 and is padded to "01".
        int monint = dp.getMonth() + 1;
        if (monint >9) {monstr="" + monint;} else {monstr="0"+monint;}
        String daystr;
        int dayint = dp.getDayOfMonth();
        if (dayint >9) {daystr="" + dayint;} else {daystr="0"+dayint;}
        sb.append(dp.getYear() + "-" + monstr + "-" + daystr + " ");
        // Values of 9 or less get a leading zero: hour 7 and minute 5 give "07:05".
        sb.append((hour > 9 ? hour : "0" + hour) + ":" + (minute > 9 ? minute : "0" + minute));
        return sb.toString();
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        hour = hourOfDay;
        this.minute = minute;
    }



    /****回调*****/

    public interface OnTimeGetter {
        void getDateTime(String dateTime);
    }

}
