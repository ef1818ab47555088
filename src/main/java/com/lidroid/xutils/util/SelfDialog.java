/*
 * Adds nothing to AlertDialog so far: its only constructor passes the context straight to the
 * superclass.
 */
package com.lidroid.xutils.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's own prompt dialog: a title and a message, dismissed by its caller.
 */
public class SelfDialog extends AlertDialog {

    public SelfDialog(Context context) {
        super(context);
    }
}
