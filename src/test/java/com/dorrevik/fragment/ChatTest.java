package com.dorrevik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.TimerTask;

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
        return thread().getAsJsonArray("rows");
    }

    @Test
    public void loadsTheThreadSendsALineAndShowsTheCacheOffline() throws Exception {
        ActivityController<SdkActivity> c = started();
        ChatFragment chat = (ChatFragment) c.get().getFragment();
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
        ChatFragment chat = (ChatFragment) started().get().getFragment();
        chat.inputField.setText("谢谢");
        chat.sendButton.performClick();
        waitFor(() -> chat.messages.get(0).getMsgId() != null);
        reply();
        poll(chat);
        waitFor(() -> chat.messages.size() == 4);
        assertEquals("已为您补发", chat.messages.get(0).getContent());
        chat.pollTimer.cancel();
    }

    private ActivityController<SdkActivity> started() throws Exception {
        UserTO user = new Gson().fromJson("{\"user_id\":10001,\"user_name\":\"player_one\",\"token\":\"t1\"}", UserTO.class);
        MessageCenterTest.startSdk(Robolectric.buildActivity(Activity.class).setup().get(), user);
        ActivityController<SdkActivity> c = open();
        waitFor(() -> ((ChatFragment) c.get().getFragment()).messages.size() == 2);
        return c;
    }

    private JsonObject thread() {
        return server.seed().getAsJsonObject("messages").getAsJsonObject("chats").getAsJsonObject("chat_9001");
    }

    /** The other side's reply c3 reaches the server. */
    private void reply() {
        JsonArray rows = new JsonArray();
        rows.add(new Gson().fromJson("{msg_id:'c3',sender_id:9001,content:'已为您补发'}", JsonObject.class));
        rows.addAll(kept());
        thread().add("rows", rows);
    }

    /** What the poll timer runs every 30 s. */
    private static void poll(ChatFragment chat) throws Exception {
        Method poll = ChatFragment.class.getDeclaredMethod("loadMessages", int.class, int.class);
        poll.setAccessible(true);
        poll.invoke(chat, 1, 1);
    }

    private static boolean refreshing(ChatFragment chat) {
        return ReflectionHelpers.<Boolean>getField(chat.listView, "refreshing");
    }

    /** The user pulls the list down from its first row. */
    private void pull(ChatFragment chat) throws InterruptedException {
        chat.listView.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        chat.listView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 1000, 0));
        assertTrue(refreshing(chat));
        waitFor(() -> !refreshing(chat));
    }

    @Test
    public void newRowsShowAfterTheViewIsMadeAgain() throws Exception {
        ChatFragment chat = (ChatFragment) started().get().getFragment();
        reply();
        FragmentManager fm = chat.getFragmentManager();
        fm.beginTransaction().detach(chat).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(chat).commit();
        fm.executePendingTransactions();
        waitFor(() -> chat.messages.size() == 3);
        assertEquals(3, chat.listView.getRefreshableView().getAdapter().getCount());
        chat.pollTimer.cancel();
    }

    @Test
    public void aReplyThatCameBeforeASendShowsOnTheNextPoll() throws Exception {
        ChatFragment chat = (ChatFragment) started().get().getFragment();
        reply();
        chat.inputField.setText("谢谢");
        chat.sendButton.performClick();
        waitFor(() -> chat.messages.get(0).getMsgId() != null);
        poll(chat);
        waitFor(() -> chat.messages.size() == 4);
        assertEquals("已为您补发", chat.messages.get(0).getContent());
        chat.pollTimer.cancel();
    }

    @Test
    public void aPullEndsWhenTheServerHasLessOrNothing() throws Exception {
        ChatFragment chat = (ChatFragment) started().get().getFragment();
        JsonArray rows = new JsonArray();
        rows.add(kept().get(1)); // c2 was taken back on the server
        thread().add("rows", rows);
        pull(chat);
        assertEquals(2, chat.messages.size());
        thread().add("rows", new JsonArray());
        pull(chat);
        chat.pollTimer.cancel();
    }

    @Test
    public void closingTheScreenStopsItsPolls() throws Exception {
        ActivityController<SdkActivity> c = started();
        ChatFragment chat = (ChatFragment) c.get().getFragment();
        c.get().finish();
        c.pause().stop().destroy();
        assertThrows(IllegalStateException.class, () -> chat.pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1000));
    }

    @Test
    public void aFailedSendIsTakenBackWithANotice() throws Exception {
        ChatFragment chat = (ChatFragment) started().get().getFragment();
        thread().addProperty("target_id", 9002); // the server takes no more lines for this chat
        chat.inputField.setText("谢谢");
        chat.sendButton.performClick();
        waitFor(() -> chat.messages.size() == 2);
        assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
        server.stop();
        ShadowToast.reset();
        chat.inputField.setText("谢谢");
        chat.sendButton.performClick();
        waitFor(() -> chat.messages.size() == 2);
        assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
        chat.pollTimer.cancel();
    }
}
