/*
 * A Button that shows a countdown after start is called. initTimer makes a new Timer whose task
 * posts a message to handler every second. handleMessage runs on the main thread, writes the
 * remaining time and takes off one second. When time drops below zero it stops the timer and
 * closes the dialog stored as click listener, picking CYSJiedanDialog or JiedanDialog from the
 * "isCYS" preference. The button listens to itself and forwards clicks to that stored listener;
 * onDestroy and onCreate stop and resume a countdown around a lifecycle change.
 */
package com.renvanix.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.renvanix.activity.MyApplication;
import com.renvanix.dialog.CYSJiedanDialog;
import com.renvanix.dialog.JiedanDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 计时器按钮
 * 
 */
public class TimeButton extends Button implements View.OnClickListener {

    /**
     * Countdown length in milliseconds; this class has no setter for it, so each countdown starts
     * from 60 seconds.
     */
    private long length = 60 * 1000;// 默认计时大小
    private String textafter = "";
    private String textbefore = "";
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Remaining milliseconds, lowered by 1000 on each tick.
     */
    private long time = 0;
    /**
     * Wall-clock time recorded by onDestroy.
     */
    private long ctime = 0;
    private OnClickListener mOnclickListener;
    
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String text ;
            // time 75000 gives minSec 75, min 1, sec 15, shown as "(1分15秒)"; under one minute only
            // seconds appear.
            long minSec = time / 1000;
            long min = minSec / 60;
            long sec = minSec % 60;
            if (min <= 0){
                text = "("+sec + "秒)";
            } else {
                text = "(" + min + "分" + sec + "秒)";
            }
            setText(textafter + text);
            time -= 1000;
            // Shown before it is lowered, so from 60000 the ticks show 60 down to 0 seconds, 61
            // ticks, before time reaches -1000 and the countdown ends.
            if (time < 0) {
                clearTimer();
                String isCYS = PreferenceUtils.getPrefString(MyApplication.context, "isCYS", "");
                // The cast needs the stored listener to be a CYSJiedanDialog when "isCYS" is
                // "true" and a JiedanDialog otherwise.
                if ("true".equals(isCYS)) {
                    ((CYSJiedanDialog)mOnclickListener).closeDialog(10);
                } else {
                    ((JiedanDialog)mOnclickListener).closeDialog(10);
                }

            }
        }

    };

    /**
     * 一定得设置setOnclickListener方法，不然外界监听不到事件
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        // The constructors pass this, which is registered with the superclass; any other listener
        // is only stored and reached through onClick.
        if (l instanceof TimeButton) {
            super.setOnClickListener(l);
        } else {
            this.mOnclickListener = l;
        }
    }

    public TimeButton(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /**
     * The text set here shows whole seconds, but delay 0 makes the first tick run at once and
     * overwrite it.
     */
    public void start() {
        initTimer();
        setText(time / 1000+textafter);
        setEnabled(true);
        timer.scheduleAtFixedRate(timerTask, 0, 1000);
    }

    @Override
    public void onClick(View v) {
        if (mOnclickListener != null) {
            mOnclickListener.onClick(v);
        }
    }

    public void onDestroy() {
        // Notes when the time left was kept, so onCreate can take off what has passed since.
        ctime = System.currentTimeMillis();
        clearTimer();
    }

    /**
     * 初始化计时器
     */
    private void initTimer() {
        // A countdown still running is stopped, so only one Timer ticks.
        clearTimer();
        // time is reset on every init, so start always begins again from the full length.
        time = length;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Timer runs on its own thread, so the UI update is passed through handler.
                handler.sendEmptyMessage(1);

            }
        };
    }
    
    /**
     * 清除计时器
     */
    private void clearTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        // A cancelled Timer cannot be scheduled again, which is why initTimer always builds a new
        // one.
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    public void onCreate(Bundle s) {
        // recTime is now minus ctime minus time; initTimer then resets time, and Math.abs(recTime)
        // becomes the new remaining time. With ctime T and time 30000, a resume at T+5000 gives
        // recTime -25000, so 25 seconds remain.
        long recTime = System.currentTimeMillis() - ctime - time;
        initTimer();
        this.time =  Math.abs(recTime);
        timer.scheduleAtFixedRate(timerTask, 0, 1000);
        setText(recTime + textafter);
        setEnabled(true);
    }

    /**
     * Suffix shown with the countdown; returns this for chaining.
     */
    public TimeButton setTextAfter(String text) {
        this.textafter = text;
        return this;
    }

    /**
     * The text is shown at once, until the countdown overwrites it.
     */
    public TimeButton setTextBefore(String text) {
        this.textbefore = text;
        setText(textbefore);
        return this;
    }

    
}
