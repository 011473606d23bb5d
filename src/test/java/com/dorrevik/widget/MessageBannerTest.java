package com.dorrevik.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevik.Dorrevik;
import com.dorrevik.SdkTestCase;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.data.SdkUrlBuilder;
import com.dorrevik.data.to.CenterMessageTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.download.VoiceCache;
import com.dorrevik.fragment.MessageCenterFragment;
import com.dorrevik.fragment.login.MessageHelper;
import com.dorrevik.util.AudioPlayerUtil;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;
import com.dorrevik.widget.media.FloatVideoLayout;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** The banners the message list brings over the game, and what their taps open. */
public class MessageBannerTest extends SdkTestCase {
    private final UserTO user = new Gson().fromJson("{\"user_id\":10001,\"user_name\":\"player_one\",\"token\":\"t1\"}", UserTO.class);
    private Activity game;

    @Before
    public void startSdk() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        initSdk(game);
        Dorrevik.getInstance().resume(game);
        Util.saveUserTO(game, user);
        MessageBanner.current = null;
        MessageBanner.waiting.clear();
    }

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static CenterMessageTO message(String json) {
        return new Gson().fromJson(json, CenterMessageTO.class);
    }

    @Test
    public void theMessageListShowsEachNewMessageOnceAndHidesIt() throws Exception {
        // the voice and video messages (types 130 and 131) have tests of their own below
        server.seed().getAsJsonObject("messages").getAsJsonArray("center").asList()
                .removeIf(m -> m.getAsJsonObject().get("type_id").getAsInt() >= 130);
        MessageHelper.fetchMessageList(game);
        waitFor(() -> MessageBanner.current != null);
        // the server's types (init answer) are 101, 113 and 120, shown one after another
        advance(10400);
        assertEquals(120, MessageBanner.current.message.getTypeId());
        assertEquals("客服给您留言了", ((TextView) MessageBanner.current.findViewById(ResourceIds.Id.bannerContent))
                .getText().toString());
        CenterMessageTO chat = MessageBanner.current.message;
        assertFalse(MessageBanner.shouldShow(game, chat));
        advance(5200);
        assertNull(MessageBanner.current);
    }

    @Test
    public void tapsOpenTheCenterTheLinkPageAndTheVideo() throws Exception {
        MessageBanner.showMessage(game, message("{type_id:101,title:'系统消息',content_key:'k1',link:''}"));
        MessageBanner.current.getChildAt(0).performClick();
        Intent center = shadowOf(game).getNextStartedActivity();
        assertEquals(3, center.getIntExtra(SdkActivity.KEY_POSITION, -1));
        assertEquals(101, ((CenterMessageTO) center.getParcelableExtra(MessageCenterFragment.MESSAGE_TYPE_EXTRA)).getTypeId());

        MessageBanner.showMessage(game, message("{type_id:113,title:'公告',content_key:'k2',link:'https://news.example/n'}"));
        MessageBanner.current.getChildAt(0).performClick();
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(10, page.getIntExtra(SdkActivity.KEY_POSITION, -1));
        assertEquals("https://news.example/n", page.getStringExtra(SdkActivity.KEY_LINK));
        advance(5200);

        MessageBanner.showMessage(game, message("{type_id:131,title:'视频',content_key:'k3',message_type:2,"
                + "media_url:'http://" + server.host() + "/sdk/message/media.do?seconds=3',file_size:24044,media_length:3}"));
        MessageBanner.current.getChildAt(0).performClick();
        FrameLayout content = (FrameLayout) game.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof FloatVideoLayout);
    }

    @Test
    public void messagesThatComeTogetherShowOneAtATime() throws Exception {
        MessageBanner.showMessage(game, message("{type_id:101,title:'系统消息',content_key:'k1'}"));
        MessageBanner first = MessageBanner.current;
        MessageBanner.showMessage(game, message("{type_id:113,title:'公告',content_key:'k2'}"));
        assertEquals(first, MessageBanner.current);
        advance(5200);
        assertEquals(113, MessageBanner.current.message.getTypeId());
        waitFor(() -> first.getParent() == null);
    }

    @Test
    public void aVoiceMessageShowsOnceDownloadedAndPlaysItself() throws Exception {
        // the played voice is reported read and the list fetched again: it brings no other banner
        server.seed().getAsJsonObject("messages").getAsJsonArray("center").asList()
                .removeIf(m -> m.getAsJsonObject().get("type_id").getAsInt() != 130);
        String path = VoiceCache.getFilePath("voice-5005");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        MessageBanner.showMessage(game, message("{type_id:130,title:'语音公告',content_key:'voice-5005',message_type:1,"
                + "media_url:'http://" + server.host() + "/sdk/message/media.do?seconds=2',file_size:16044,media_length:2}"));
        waitFor(() -> MessageBanner.current != null);
        assertEquals(16044, new java.io.File(path).length());
        advance(1000);
        assertTrue(AudioPlayerUtil.isPlaying(path));
        ImageView icon = (ImageView) MessageBanner.current.findViewById(ResourceIds.Id.bannerTypeIcon);
        assertTrue(((AnimationDrawable) icon.getDrawable()).isRunning());
        advance(2100);
        assertFalse(AudioPlayerUtil.isPlaying(path));
        assertNull(MessageBanner.current);
    }

    @Test
    public void aVoiceMessageDownloadedWhileABannerShowsWaitsForIt() throws Exception {
        MessageBanner.showMessage(game, message("{type_id:130,title:'语音公告',content_key:'voice-5005',message_type:1,"
                + "media_url:'http://" + server.host() + "/sdk/message/media.do?seconds=2',file_size:16044,media_length:2}"));
        MessageBanner.showMessage(game, message("{type_id:101,title:'系统消息',content_key:'k1'}"));
        MessageBanner plain = MessageBanner.current;
        waitFor(() -> MessageBanner.current != plain || !MessageBanner.waiting.isEmpty());
        assertEquals(plain, MessageBanner.current);
        advance(5200);
        assertEquals(130, MessageBanner.current.message.getTypeId());
        waitFor(() -> plain.getParent() == null);
    }
}
