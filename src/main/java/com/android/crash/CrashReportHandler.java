/*
 * Concrete crash report handler that forwards its Context, and optionally a start path, to
 * AbstractCrashReportHandler, and overrides sendReport with an empty body, so this class does
 * nothing with the title, body or file it is given. It also carries five configurable string
 * fields with plain getters and setters, and none of them is read by the code in this class.
 */
package com.android.crash;

import android.content.Context;

import java.io.File;

public class CrashReportHandler extends AbstractCrashReportHandler {

    public CrashReportHandler(Context context) {
        super(context);
    }

    public CrashReportHandler(Context context, String startPath) {
        super(context, startPath);
    }

    /**
     * 发送异常报告（当前不做任何处理）
     */
    @Override
    protected void sendReport(String title, String body, File crashLogFile) {
    }

    public String getTitleParam() {
        return titleParam;
    }

    public void setTitleParam(String titleParam) {
        this.titleParam = titleParam;
    }

    public String getBodyParam() {
        return bodyParam;
    }

    public void setBodyParam(String bodyParam) {
        this.bodyParam = bodyParam;
    }

    public String getFileParam() {
        return fileParam;
    }

    public void setFileParam(String fileParam) {
        this.fileParam = fileParam;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getToParam() {
        return toParam;
    }

    public void setToParam(String toParam) {
        this.toParam = toParam;
    }

    /**
     * Defaults are "title", "body" and "crashlog.txt"; to and toParam stay null until their
     * setters are called.
     */
    private String titleParam = "title";
    private String bodyParam = "body";
    private String fileParam = "crashlog.txt";
    private String to;
    private String toParam;
}
