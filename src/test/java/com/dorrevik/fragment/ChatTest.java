package com.dorrevik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevik.SdkTestCase;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.data.to.CenterMessageTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.util.ResourceIds;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

/** The chat thread: its rows, the send, and its cached first page. */
public class ChatTest extends SdkTestCase {
    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<SdkActivity> open() {
        CenterMessageTO chat = new Gson().fromJson(
                "{type_id:120,message_id:5003,title:'客服',target_id:9001,message_key:'chat_9001'}", CenterMessageTO.class);
        Intent intent = new Intent(app, SdkActivity.class).putExtra(SdkActivity.KEY_POSITION, 4)
                .putExtra(ChatFragment.EXTRA_MESSAGE_CHAT_TO, chat);
        return Robolectric.buildActivity(SdkActivity.class, intent).setup();
    }

    private JsonArray kept() {
        return server.seed().getAsJsonObject("messages").getAsJsonObject("chats").getAsJsonObject("chat_9001")
                .getAsJsonArray("rows");
    }

    @Test
    public void loadsTheThreadSendsALineAndShowsTheCacheOffline() throws Exception {
        UserTO user = new Gson().fromJson("{\"user_id\":10001,\"user_name\":\"player_one\",\"token\":\"t1\"}", UserTO.class);
        MessageCenterTest.startSdk(Robolectric.buildActivity(Activity.class).setup().get(), user);
        ActivityController<SdkActivity> c = open();
        ChatFragment chat = (ChatFragment) c.get().getFragment();
        waitFor(() -> chat.messages.size() == 2);
        assertEquals("客服", ((TextView) c.get().findViewById(ResourceIds.Id.chatTitle)).getText().toString());
        ListView rows = chat.listView.getRefreshableView();
        assertEquals(View.VISIBLE, chat.listView.getVisibility());
        // oldest first on screen: the user's own line, then the other side's
        assertEquals(0, chat.messages.get(1).getType());
        assertEquals(1, chat.messages.get(0).getType());

        assertEquals(android.graphics.Color.GRAY, chat.sendButton.getCurrentTextColor());
        chat.inputField.setText("谢谢");
        assertEquals(android.graphics.Color.WHITE, chat.sendButton.getCurrentTextColor());
        chat.sendButton.performClick();
        assertEquals("谢谢", chat.messages.get(0).getContent());
        assertEquals(3, rows.getAdapter().getCount());
        waitFor(() -> kept().size() == 3);
        assertEquals("谢谢", kept().get(0).getAsJsonObject().get("content").getAsString());
        assertEquals(10001, kept().get(0).getAsJsonObject().get("sender_id").getAsLong());

        server.stop();
        ChatFragment offline = (ChatFragment) open().get().getFragment();
        waitFor(() -> offline.messages.size() == 2);
        assertTrue(offline.pollTimer != null);
        offline.pollTimer.cancel();
        chat.pollTimer.cancel();
    }

    @Test
    public void aReplyAfterASendShowsOnTheNextPoll() throws Exception {
        UserTO user = new Gson().fromJson("{\"user_id\":10001,\"user_name\":\"player_one\",\"token\":\"t1\"}", UserTO.class);
        MessageCenterTest.startSdk(Robolectric.buildActivity(Activity.class).setup().get(), user);
        ChatFragment chat = (ChatFragment) open().get().getFragment();
        waitFor(() -> chat.messages.size() == 2);
        chat.inputField.setText("谢谢");
        chat.sendButton.performClick();
        waitFor(() -> chat.messages.get(0).getMsgId() != null);
        JsonObject thread = server.seed().getAsJsonObject("messages").getAsJsonObject("chats").getAsJsonObject("chat_9001");
        JsonArray rows = new JsonArray();
        rows.add(new Gson().fromJson("{msg_id:'c3',sender_id:9001,content:'已为您补发'}", JsonObject.class));
        rows.addAll(kept());
        thread.add("rows", rows);
        Method poll = ChatFragment.class.getDeclaredMethod("loadMessages", int.class, int.class);
        poll.setAccessible(true);
        poll.invoke(chat, 1, 1); // what the poll timer runs every 30 s
        waitFor(() -> chat.messages.size() == 4);
        assertEquals("已为您补发", chat.messages.get(0).getContent());
        chat.pollTimer.cancel();
    }
}
