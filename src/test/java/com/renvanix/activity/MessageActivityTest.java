/*
 * Opens the message centre from Settings and checks its list, the search box that filters it, and
 * the empty page shown when the driver has no messages. title builds a row view from the list's
 * adapter at a given position and reads its title, so rows need not be on screen.
 */
package com.renvanix.activity;

import static com.renvanix.activity.MyLuckyActivityTest.fromSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.dallelin.yunli.R;
import com.renvanix.AppTest;

import org.junit.Test;

public class MessageActivityTest extends AppTest {
    private static String title(MessageActivity messages, int position) {
        ListView list = (ListView) messages.findViewById(R.id.message_list);
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.msg_title)).getText().toString();
    }

    @Test
    public void listsMyMessagesAndSearchesThem() throws Exception {
        final MessageActivity messages = start(MessageActivity.class, fromSettings(R.id.layout_msgCenter));
        final ListView list = (ListView) messages.findViewById(R.id.message_list);
        // The first two titles pin down the order in which the three messages are listed.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("春节安全提示", title(messages, 0));
        assertEquals("运单派发通知", title(messages, 1));
        assertTrue(shown(messages, R.id.layout_search));

        // Typing the key narrows the list to the one matching message, and clearing the key brings
        // all three back.
        type(messages, R.id.searchkey, "保养");
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("车辆保养提醒", title(messages, 0));
        type(messages, R.id.searchkey, "");
        waitFor(() -> list.getAdapter().getCount() == 3);
    }

    @Test
    public void noMessagesShowsTheEmptyPageWithoutSearch() throws Exception {
        // With the messages list emptied in the backend, the screen must show the no-message page
        // and hide both the search bar and the list.
        backend.list("messages").clear();
        final MessageActivity messages = start(MessageActivity.class, fromSettings(R.id.layout_msgCenter));
        waitFor(() -> shown(messages, R.id.message_no));
        assertFalse(shown(messages, R.id.layout_search));
        assertFalse(shown(messages, R.id.message_swilayout));
    }
}
