/*
 * Installs itself as the process-wide default uncaught-exception handler once start is called,
 * keeping the handler it replaced. On a crash it builds a text of the time, device model, OS
 * release and stack trace, and appends it to the crash log file. It then passes a title, that text
 * and the file to the subclass's sendReport. Last, it hands the exception to the replaced handler,
 * so normal crash handling still follows.
 */
package com.android.crash;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.renvanix.utils.Common;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * 未捕获异常处理：把异常堆栈写入崩溃日志文件，再交给sendReport发送，最后交回系统默认处理
 */
public abstract class AbstractCrashReportHandler implements Thread.UncaughtExceptionHandler {

    private Context mContext;
    private String mStartPath;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public AbstractCrashReportHandler(Context context) {
        this(context, null);
    }

    /**
     * startPath is the folder of the crash log; null means the app's files folder.
     */
    public AbstractCrashReportHandler(Context context, String startPath) {
        mContext = context;
        mStartPath = startPath;
    }

    public void start() {
        // Read before the swap below; read afterwards it would be this handler, and the chain
        // would call itself.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            String body = new Date() + " " + Build.MODEL + " " + Build.VERSION.RELEASE + "\n" + sw;
            File crashLogFile = new File(mStartPath != null ? mStartPath : mContext.getFilesDir().getPath(), Common.CRASH_LOG);
            // Opened in append mode, so earlier crashes stay in the file.
            FileWriter writer = new FileWriter(crashLogFile, true);
            writer.write(body);
            writer.close();
            sendReport(mContext.getPackageName() + " crash", body, crashLogFile);
        } catch (Exception e) {
            // Failures are only logged, so the replaced handler below is still reached.
            Log.e("crash", "save crash log error", e);
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * 发送异常报告
     */
    protected abstract void sendReport(String title, String body, File crashLogFile);
}
