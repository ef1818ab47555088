/*
 * Shared groundwork for carrier-side tests. Each test first logs the carrier in through home() and
 * then works inside the CYSMainActivity that opens. find walks a view tree for an exact text, and
 * row, page, list and dialog build on it and on the support FragmentManager to locate what a test
 * taps. pick, startedForResult and started read the host's Robolectric queue of started intents
 * and drop entries for other classes; pick then hands the picker's result back through
 * receiveResult. page and dialog read the home field, so home() must run before them.
 */
package com.renvanix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dallelin.yunli.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.renvanix.activity.CYSMainActivity;
import com.renvanix.activity.MyApplication;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

/** Base of the carrier job tests: the carrier's home after a real login, rows found by their texts, pickers answered. */
@Config(qualifiers = "h4000dp")
public abstract class CarrierTest extends AppTest {
    /**
     * Kept beside home so a test can move the activity through its later lifecycle steps, such as
     * pause, stop and destroy.
     */
    protected ActivityController<CYSMainActivity> homeController;
    protected CYSMainActivity home;

    /**
     * These are static fields, so every test sets them to fixed values instead of inheriting
     * whatever earlier code left in them.
     */
    @Before
    public void freshFlags() {
        MyApplication.isNotShow = true;
        MyApplication.needRefreshHome = false;
    }

    /** Logs the carrier in and opens the home it lands on. */
    public void home() throws Exception {
        // The Intent returned by login is retargeted at CYSMainActivity. setup() takes the
        // activity through create, start and resume and makes it visible, so its fragments and
        // views exist when home is read.
        homeController = Robolectric.buildActivity(CYSMainActivity.class,
                login(CARRIER, true).setClass(MyApplication.context, CYSMainActivity.class)).setup();
        home = homeController.get();
    }

    /** The view under root that shows exactly this text, or null. */
    public static View find(View root, String text) {
        // The match must be exact after toString; a partial text does not count. text must not be
        // null, or equals throws.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // The search is depth-first in child order, with the root tested before its children, so
        // the first match in that order wins.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String text(View row, int id) {
        // Throws NullPointerException if id is absent under row, and ClassCastException if it is
        // not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits for the row of the list that shows this text. */
    public static View row(final ListView list, final String text) throws Exception {
        // The list is scanned again after the wait instead of reusing the wait's result.
        waitFor(() -> rowOrNull(list, text) != null);
        return rowOrNull(list, text);
    }

    private static View rowOrNull(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The view of the home's page showing this fragment. */
    public View page(Class<? extends Fragment> cls) {
        // isInstance also accepts subclasses, and the first match in the manager's list wins.
        // getView() may still be null for a fragment without a view.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        // Fails the test here rather than returning null to the caller.
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    /** The home's confirm or input dialog (tag "dialog") once shown. */
    public DialogFragment dialog() throws Exception {
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        settle();
        // Throws ClassCastException if the fragment tagged "dialog" is not a DialogFragment.
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    public static ListView list(View page, int pullListId) {
        // The id names the pull-to-refresh wrapper, and the ListView is the inner view it wraps.
        return (ListView) ((PullToRefreshBase<?>) page.findViewById(pullListId)).getRefreshableView();
    }

    /**
     * Opens the picker the host started for a result, taps the button of the row showing text and
     * hands the picker's result back to the host, as the platform does.
     */
    public static <T extends Activity> T pick(Activity host, Class<T> picker, String text, int buttonId) throws Exception {
        // The request is taken from the host's queue first, so receiveResult below can match it to
        // its request code. The picker is started with that same Intent, so it sees the host's
        // extras.
        Intent asked = startedForResult(host, picker);
        T p = start(picker, asked);
        // performClick returns true only when a click listener ran, so a button without a listener
        // fails here.
        assertTrue(row((ListView) p.findViewById(R.id.cys_paicheng_auto_list), text).findViewById(buttonId).performClick());
        shadowOf(host).receiveResult(asked, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        return p;
    }

    /** The next activity the host started for a result for cls (waits for it), skipping permission requests. */
    public static Intent startedForResult(final Activity host, final Class<?> cls) throws Exception {
        waitFor(() -> {
            // peek leaves a matching entry queued. Entries without a component or for another
            // class are removed, and the condition returns false so the wait polls again and
            // reaches later entries.
            ShadowActivity.IntentForResult next = shadowOf(host).peekNextStartedActivityForResult();
            if (next != null && (next.intent.getComponent() == null || !cls.getName().equals(next.intent.getComponent().getClassName()))) {
                shadowOf(host).getNextStartedActivityForResult();
                return false;
            }
            return next != null;
        });
        // Once the wait passes, the head of the queue is the matching entry, so this call removes
        // and returns it.
        return shadowOf(host).getNextStartedActivityForResult().intent;
    }

    /** The next activity the host started for cls (waits for it), skipping others such as permission requests. */
    public static Intent started(final Activity host, final Class<?> cls) throws Exception {
        // A one-slot array lets the lambda hand its result back, since a captured local must be
        // effectively final.
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each poll removes the head intent whether it matches or not, so non-matching intents
            // are dropped for good.
            Intent next = shadowOf(host).getNextStartedActivity();
            found[0] = next != null && next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName()) ? next : null;
            return found[0] != null;
        });
        return found[0];
    }

    /** A pull released past the threshold, handed to the list's listener as the library's touch handling does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void pull(View page, int pullListId, boolean up) throws Exception {
        PullToRefreshBase view = (PullToRefreshBase) page.findViewById(pullListId);
        // Reads the private listener field by name. If no OnRefreshListener2 is stored there,
        // listener is null and the call below throws.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) f.get(view);
        if (up) {
            listener.onPullUpToRefresh(view);
        } else {
            listener.onPullDownToRefresh(view);
        }
    }
}
