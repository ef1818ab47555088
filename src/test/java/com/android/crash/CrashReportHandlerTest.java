/*
 * Throws from a new thread that has no handler of its own, waits for it with join, then reads
 * Common.CRASH_LOG from the app's files directory as UTF-8. The test passes only if an
 * uncaught-exception handler set up with the application has written the class and message there
 * before the thread ends.
 */
package com.android.crash;

import static org.junit.Assert.assertTrue;

import com.renvanix.utils.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashReportHandlerTest {
    @Test
    public void uncaughtExceptionIsWrittenToTheCrashLog() throws Exception {
        Thread crashing = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("boom");
            }
        });
        crashing.start();
        crashing.join();
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), Common.CRASH_LOG);
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("IllegalStateException: boom"));
    }
}
