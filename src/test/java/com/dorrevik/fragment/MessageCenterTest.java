package com.dorrevik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevik.SdkTestCase;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.data.to.CenterMessageTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.fragment.login.MessageHelper;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.UserHashUtil;
import com.dorrevik.util.Util;
import com.dorrevik.widget.media.FloatVideoLayout;
import com.dorrevik.widget.pulltorefresh.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

/** The message center: a type's system messages and the announcements, their paging, cache and read marks. */
public class MessageCenterTest extends SdkTestCase {
    private final Application app = RuntimeEnvironment.getApplication();
    private final UserTO user = new Gson().fromJson("{\"user_id\":10001,\"user_name\":\"player_one\",\"token\":\"t1\"}", UserTO.class);

    /** The SDK as the game starts it, and a logged-in user. */
    static void startSdk(Activity game, UserTO user) throws Exception {
        initSdk(game);
        Util.saveUserTO(game, user);
    }

    @Before
    public void login() throws Exception {
        startSdk(Robolectric.buildActivity(Activity.class).setup().get(), user);
    }

    private ActivityController<SdkActivity> open(long typeId) {
        Intent intent = new Intent(app, SdkActivity.class).putExtra(SdkActivity.KEY_POSITION, 3)
                .putExtra(MessageCenterFragment.MESSAGE_TYPE_EXTRA, new CenterMessageTO(typeId, "系统消息"));
        return Robolectric.buildActivity(SdkActivity.class, intent).setup();
    }

    private static MessageCenterFragment center(ActivityController<SdkActivity> c) {
        return (MessageCenterFragment) c.get().getFragment();
    }

    private static void drag(PullToRefreshListView list, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void systemMessagesLoadMarkTheTypeReadAndShowFromTheCacheOffline() throws Exception {
        ActivityController<SdkActivity> c = open(101);
        MessageCenterFragment f = center(c);
        waitFor(() -> f.systemMessageList.size() == 3);
        assertEquals("礼包到账", f.systemMessageList.get(0).getMessage().getTitle());
        // page 1's newest message is the type's read mark, under the one user hash
        assertEquals("1765900000000", Util.getFromSharedPreferences(
                "dcn_message_type_status_pre101" + UserHashUtil.getUserHash(user), app));
        // the mark matches the server's time tag of the type, so a repeated message counts as read
        CenterMessageTO entry = new Gson().fromJson(
                "{type_id:101,read_repeat:'1',read_status:'1',time_tag:'1765900000000'}", CenterMessageTO.class);
        MessageHelper.resetMessageStatus(app, entry);
        assertTrue(new Gson().toJson(entry).contains("\"read_status\":\"0\""));
        CenterMessageTO newer = new Gson().fromJson(
                "{type_id:101,read_repeat:'1',read_status:'1',time_tag:'1765999999999'}", CenterMessageTO.class);
        MessageHelper.resetMessageStatus(app, newer);
        assertTrue(new Gson().toJson(newer).contains("\"read_status\":\"1\""));
        // back saves the read time of the newest cached message
        c.get().onBackPressed();
        assertEquals(1765900000000L, Util.getFromSharedPreferences("HAVE_READ_TIME_TAG101", app, 0L));

        server.stop();
        MessageCenterFragment offline = center(open(101));
        waitFor(() -> offline.systemMessageList.size() == 3);
        assertEquals("欢迎", offline.systemMessageList.get(2).getMessage().getTitle());
    }

    @Test
    public void withoutAUserTheSystemMessagesStayEmpty() throws Exception {
        Util.cleanUserTO(app);
        MessageCenterFragment f = center(open(101));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, f.systemMessageList.size());
    }

    @Test
    public void aRowsLatePicturesDoNotOverwriteTheMessageItShowsNow() throws Exception {
        CountDownLatch served = new CountDownLatch(1);
        server.route("/slow.png", request -> {
            Thread.sleep(500);
            served.countDown();
            return new byte[0];
        });
        ActivityController<SdkActivity> c = open(113);
        TextView row = new TextView(app);
        ((FrameLayout) c.get().findViewById(android.R.id.content)).addView(row);
        center(c).setHtmlText(row, "<img src=\"http://" + server.host() + "/slow.png\">old");
        center(c).setHtmlText(row, "<b>new</b>");
        advanceUntil(() -> served.getCount() == 0);
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertEquals("new", row.getText().toString());
    }

    @Test
    public void pagesLoadAtTheEndAndPullRefreshesFromPageOne() throws Exception {
        JsonArray system = server.seed().getAsJsonObject("messages").getAsJsonObject("system").getAsJsonArray("101");
        for (int i = 0; i < 22; i++) {
            JsonObject m = system.get(2).getAsJsonObject().deepCopy();
            m.addProperty("id", "old" + i);
            system.add(m);
        }
        ActivityController<SdkActivity> c = open(101);
        MessageCenterFragment f = center(c);
        waitFor(() -> f.systemMessageList.size() == 20);
        PullToRefreshListView list = (PullToRefreshListView) c.get().findViewById(ResourceIds.Id.messageList);
        ListView rows = list.getRefreshableView();
        for (int i = 0; i < 40; i++) {
            rows.scrollListBy(200);
        }
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return f.systemMessageList.size() == 25;
        });
        assertEquals(2, f.loadedPage);

        // as after a finger's tap: in touch mode a list selects rows that take no clicks
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.callInstanceMethod(rows, "getViewRootImpl"),
                "ensureTouchMode", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        c.get().findViewById(ResourceIds.Id.headerIcon).performClick();
        rows.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rows.getHeight(), View.MeasureSpec.EXACTLY));
        rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom());
        assertEquals(0, rows.getFirstVisiblePosition());
        drag(list, 10, 400);
        waitFor(() -> f.loadedPage == 1 && f.systemMessageList.size() == 20);
    }

    @Test
    public void announcementsListAndTheirVoiceOpensTheFloatingPlayer() throws Exception {
        ActivityController<SdkActivity> c = open(113);
        MessageCenterFragment f = center(c);
        waitFor(() -> f.announcementList.size() == 2);
        ListView rows = ((PullToRefreshListView) c.get().findViewById(ResourceIds.Id.messageList)).getRefreshableView();
        waitFor(() -> rows.getChildCount() == 2);
        rows.getChildAt(1).findViewById(ResourceIds.Id.voiceIcon).performClick();
        FrameLayout content = (FrameLayout) c.get().findViewById(android.R.id.content);
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof FloatVideoLayout);

        server.stop();
        MessageCenterFragment offline = center(open(113));
        waitFor(() -> offline.announcementList.size() == 2);
    }
}
