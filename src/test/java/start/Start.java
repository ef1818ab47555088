/*
 * Starts the launcher activity under Robolectric, lets its delayed work run, then builds the
 * activity it starts and prints that screen's class name and visible texts. activity() turns an
 * intent's component into a class, and print() walks the view tree; waitFor comes from AppTest.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvanix.AppTest;
import com.renvanix.activity.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The app's start: the backend replacement, then the launcher activity; prints the screen reached after the splash. */
public class Start extends AppTest {
    @Test
    public void run() throws Exception {
        // The package manager resolves the launcher activity for this package id; activity() calls
        // getComponent() on the result, so this intent must name a component.
        Intent launch = MyApplication.context.getPackageManager().getLaunchIntentForPackage("com.dallelin.yunli");
        Activity splash = Robolectric.buildActivity(activity(launch), launch).setup().get();
        // Advancing the main looper by 1.5 seconds runs splash work delayed by up to that long.
        // waitFor then polls until the splash has actually started another activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Robolectric only records a started intent and does not launch it, so the next activity
        // is built from the intent by hand.
        Activity screen = Robolectric.buildActivity(activity(next), next).setup().get();
        System.out.println("Screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activity(Intent intent) throws ClassNotFoundException {
        // The cast is unchecked, so a component that is not an Activity is not caught here and
        // fails later, when Robolectric builds it.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void print(View view) {
        // Returning here skips the hidden view's whole subtree, because its children are never
        // visited.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            // An empty TextView prints its hint in parentheses. With no hint the concatenation
            // gives "(null)", which the next line skips.
            String text = t.getText().length() > 0 ? t.getText().toString() : "(" + t.getHint() + ")";
            if (!"(null)".equals(text)) System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
