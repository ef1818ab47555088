/*
 * The same countdown button as TimeButton, with a different finish: the text reverts to textafter
 * and setEnable is called on the listener, which must be a LoginActivity. setLength changes the
 * duration used by the next countdown, and reStart makes the running countdown end at its next
 * tick.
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

import com.renvanix.activity.LoginActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 计时器按钮，可以设置长度和时长
 * 
 */
public class TimeButtonPasswd extends Button implements View.OnClickListener {

    /**
     * Milliseconds; setLength changes it and the next initTimer reads it.
     */
    private long length = 60 * 1000;// 默认计时大小
    private String textafter = "";
    private String textbefore = "";
    private Timer timer;
    private TimerTask timerTask;
    private long time = 0;
    private long ctime = 0;
    private OnClickListener mOnclickListener;
    
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String text ;
            // time 45000 gives minSec 45, min 0, so the text is "(45秒)".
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
            // When the countdown ends, only the suffix stays on the button, and the cast needs the
            // stored listener to be a LoginActivity.
            if (time < 0) {
                clearTimer();
                setText(textafter);
                ((LoginActivity)mOnclickListener).setEnable();
            }
        }

    };

    /**
     * 一定得设置setOnclickListener方法，不然外界监听不到事件
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        // The constructors pass this, which is registered with the superclass; other listeners are
        // stored and called from onClick.
        if (l instanceof TimeButtonPasswd) {
            super.setOnClickListener(l);
        } else {
            this.mOnclickListener = l;
        }
    }

    public TimeButtonPasswd(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public TimeButtonPasswd(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }
    /**
     * 改变时间
     */
    public void reStart() {
        // With time -1 the next tick shows "(0秒)" because -1 / 1000 is 0, then time becomes -1001
        // and the normal finish runs.
        time = -1;
    }

    
    public void start() {
        initTimer();
        // delay 0 makes the first tick run at once, replacing this seconds-only text.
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
        // time is reset from length here, so a setLength value applies from the next start or
        // onCreate.
        time = length;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The Timer thread must not touch the view, so each tick goes through handler.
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
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    public void onCreate(Bundle s) {
        // As in TimeButton: the absolute value of now minus ctime minus the old time becomes the
        // new remaining time after initTimer resets it.
        long recTime = System.currentTimeMillis() - ctime - time;
        initTimer();
        this.time =  Math.abs(recTime);
        timer.scheduleAtFixedRate(timerTask, 0, 1000);
        setText(recTime + textafter);
        setEnabled(true);
    }

    public TimeButtonPasswd setTextAfter(String text) {
        this.textafter = text;
        return this;
    }

    public TimeButtonPasswd setTextBefore(String text) {
        this.textbefore = text;
        setText(textbefore);
        return this;
    }

    /**
     * 设置一个时间长度
     */
    public TimeButtonPasswd setLength(long length) {
        // A running countdown is not changed; setLength(90000) then start shows "(1分30秒)" on the
        // first tick.
        this.length = length;
        return this;
    }
    
}
