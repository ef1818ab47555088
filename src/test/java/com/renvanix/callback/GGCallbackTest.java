/*
 * Verifies how GGCallback handles a reply whose state is 2222. Called on a worker thread, it must
 * not deliver onResponse. Instead it must post onFailure to the main looper, clear the stored
 * customer id, mark the app logged out and start LoginActivity. A logged-in state is set up first
 * so that each of these changes can be seen.
 */
package com.renvanix.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renvanix.activity.LoginActivity;
import com.renvanix.activity.MyApplication;
import com.renvanix.base.BaseResult;
import com.renvanix.param.GsonParser;
import com.renvanix.utils.PreferenceUtils;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GGCallbackTest {

    @Test
    public void state2222LogsOutAndGoesToOnFailureOnMainThread() throws Exception {
        // A stored customer id and the logged-in flag give the logout something to clear.
        PreferenceUtils.setPrefString(MyApplication.context, "customerId", "C1");
        MyApplication.setLogined(true);
        final List<String> calls = new ArrayList<String>();
        final GGCallback<BaseResult> callback = new GGCallback<BaseResult>(new GsonParser<BaseResult>(BaseResult.class)) {
            @Override
            public void onResponse(BaseResult baseResult) {
                calls.add("onResponse");
            }

            @Override
            public void onFailure(IOException e) {
                // Records which thread ran the failure, so the assertion can tell a posted call
                // from a direct one.
                calls.add(Looper.myLooper() == Looper.getMainLooper() ? "onFailure main" : "onFailure worker");
            }
        };
        // A plain HTTP 200 whose JSON body carries state 2222, so the failure comes from that
        // state and not from the status code.
        final Response response = new Response.Builder()
                .request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), "{\"state\":\"2222\",\"stateDescribe\":\"异地登录\"}"))
                .build();

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onResponse(response);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        worker.start();
        worker.join();
        // Nothing has run yet after the worker joined, which shows the failure was queued on the
        // main looper rather than called on the worker.
        assertTrue(calls.isEmpty());
        // Running the queued main-thread work delivers the failure and the logout.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[onFailure main]", calls.toString());
        assertEquals("", PreferenceUtils.getPrefString(MyApplication.context, "customerId", ""));
        assertFalse(MyApplication.isLogined());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
