/*
 * Callback contract with a single method that is handed a crash log File.
 */
package com.android.crash;

import java.io.File;

public interface CrashListener {

    void afterSaveCrash(File file);
}
