/*
 * Shows a paged, pull-to-refresh list of messages for one message type: system messages, or
 * announcements when the type id from the hosting activity's intent is 113. loadPage builds a
 * request URI and queues a Volley JSON request. Its success callback stores the fetched page in a
 * field and posts a message to the handler, which replaces or extends the adapter's backing list.
 * On a network error with nothing shown, the list is filled from a local cache instead. pageIndex
 * and loadedPage are shared by the scroll listener, the callbacks and the handler, both to choose
 * between replacing and appending and to avoid asking again for a next page still in flight. Rows
 * render HTML bodies with remote images, voice clips and link buttons, and read markers go to
 * shared preferences when page 1 arrives and when the user leaves.
 */
package com.dorrevik.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevik.data.SdkUrlBuilder;
import com.dorrevik.data.request.JsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.AnnouncementDetailTO;
import com.dorrevik.data.to.AnnouncementListTO;
import com.dorrevik.data.to.CenterMessageTO;
import com.dorrevik.data.to.MessageTO;
import com.dorrevik.data.to.SystemMessageListTO;
import com.dorrevik.data.to.SystemMessageTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.fragment.login.MessageHelper;
import com.dorrevik.util.AudioPlayerUtil;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.UserHashUtil;
import com.dorrevik.util.Util;
import com.dorrevik.util.image.ImageLoader;
import com.dorrevik.download.VoiceCache;
import com.dorrevik.widget.LinkMovementMethod;
import com.dorrevik.widget.media.MediaLauncher;
import com.dorrevik.widget.pulltorefresh.PullToRefreshBase;
import com.dorrevik.widget.pulltorefresh.PullToRefreshListView;
import com.dorrevik.widget.vollyextend.CircleRoundImageView;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Its mode is fixed once typeId is set in onCreate: the value 113 pairs announcementAdapter with
 * announcementList, and any other value pairs systemMessageAdapter with systemMessageList.
 */
public class MessageCenterFragment extends BaseFragment {
    /**
     * Intent extra key under which the hosting activity passes the CenterMessageTO parcelable that
     * onCreate reads.
     */
    public static final String MESSAGE_TYPE_EXTRA = "KEY_MESSAGE_TYPE";

    /**
     * Prefix of the shared-preferences key that holds a type's last read time; saveReadTime
     * appends the type id, so type 5 is stored under HAVE_READ_TIME_TAG5.
     */
    public static final String HAVE_READ_TIME_PREFIX = "HAVE_READ_TIME_TAG";

    /**
     * Handler message codes, one per list, posted after a page has been fetched.
     */
    private static final int MSG_SYSTEM_LOADED = 0;

    private static final int MSG_ANNOUNCEMENT_LOADED = 1;

    AnnouncementAdapter announcementAdapter;
    /**
     * Type descriptor from the intent extra, supplying the title, type id and row icon URL; stays
     * null when the extra is missing.
     */
    public CenterMessageTO messageCenter;
    private UserTO user;

    /**
     * Message type shown: 113 selects announcement mode and any other value system-message mode,
     * including 0, which it stays at when onCreate finds no user or no descriptor.
     */
    private long typeId;
    /**
     * Reused list passed to the system-message URI builder; loadPage clears it and adds only
     * typeId, narrowed to int, before every request.
     */
    private List<Integer> typeIds;

    /**
     * Last read timestamp written by saveReadTime; keeps its previous value, starting at 0, when
     * the type has no cached messages.
     */
    private long lastReadTime = 0;

    /**
     * Last page whose result reached the list, while pageIndex is the page most recently
     * requested; they differ only while a next-page request is pending, which is how the scroll
     * listener avoids asking twice.
     */
    int loadedPage = 1;
    int pageIndex = 1;
    /**
     * Items per page, sent with announcement requests and used by the scroll listener as the least
     * number of held rows before paging.
     */
    private final int PAGE_SIZE = 20;

    private Intent intent;
    private Uri requestUri;
    private final String contentStyle = "<style>body{font-size:14px;color:#666;line-height:1.5em;padding:0px;margin:0px;background-color:#f4f4f4;}</style>";
    private final String dimmedStyle = "<style>body{font-size:14px;color:#999;line-height:1.5em;padding:0px;margin:0px;background-color:#f4f4f4;}</style>";
    private View backView;
    private TextView titleView;
    private PullToRefreshListView messageList;

    public SystemMessageAdapter systemMessageAdapter;
    /**
     * Latest page fetched by a callback, handed to the handler through this field rather than
     * inside the Message; the announcements field below plays the same role.
     */
    private List<SystemMessageTO> systemMessages;
    private List<MessageTO> announcements;
    private ViewGroup rootView;
    private ImageView headerIcon;
    /**
     * Rows shown by the adapters; they grow page by page and are cleared only when page 1 lands in
     * the handler.
     */
    List<SystemMessageTO> systemMessageList = new ArrayList<SystemMessageTO>();
    List<MessageTO> announcementList = new ArrayList<MessageTO>();

    /**
     * Every list change runs here on the main thread, so network callbacks only store the fetched
     * page and post a message, or end the refresh when they fail. The adapters and the
     * pull-to-refresh list are touched only on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what picks which list to update; unknown codes are ignored.
            switch (msg.what) {
                case MSG_SYSTEM_LOADED: {
                    // Recording the page here is what lets the scroll listener request the page
                    // after it.
                    loadedPage = pageIndex;
                    // Page 1 is a first load or a pull-to-refresh, so it replaces the rows while
                    // later pages append; the newest entry of page 1 also becomes the type's read
                    // marker.
                    if (pageIndex == 1) {
                        SystemMessageTO latest = systemMessages == null || systemMessages.size() == 0 ? null
                                : systemMessages.get(0);
                        if (latest != null) {
                            saveReadStatus(latest);
                        }
                        systemMessageList.clear();
                    }
                    systemMessageList.addAll(systemMessages);
                    systemMessageAdapter.notifyDataSetChanged();
                    // The whole accumulated list, not just this page, is written under the type
                    // id, and it is what the error fallback and saveReadTime read back.
                    DatabaseUtil.getInstance(context).saveMessages(systemMessageList, String.valueOf(typeId));
                    messageList.onRefreshComplete();
                    break;
                }
                case MSG_ANNOUNCEMENT_LOADED: {
                    loadedPage = pageIndex;
                    if (pageIndex == 1) {
                        announcementList.clear();
                    }
                    // Only the new page is appended here; the network callback has already cached
                    // page 1 as a whole response.
                    announcementList.addAll(announcements);
                    announcementAdapter.notifyDataSetChanged();
                    messageList.onRefreshComplete();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Jumps the inner ListView to its first row without animating.
     */
    void scrollToTop() {
        messageList.getRefreshableView().setSelection(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The user is read again on every view creation, so loadPage uses the user current at this
        // moment.
        user = Util.getUserTO(context);
        // The inflated root is kept across view recreations, so views are wired and page 1 is
        // loaded only on the first call; later calls reuse the same rows and data.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(ResourceIds.Layout.messageCenterFragment, container, false);
            rootView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 消费点击事件
                }
            });
            initViews();
            loadPage(1);
        }
        // A reused root may still be attached to a previous container, and Android allows one
        // parent per view, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;

    }

    private void initViews() {
        ViewGroup titleLayout = (ViewGroup) rootView.findViewById(ResourceIds.Id.titleLayout);
        new ImageLoader(context);
        // An optional title background comes from an image whose URL is kept in shared
        // preferences; with no URL or no image the layout keeps its own background.
        Drawable drawable = ImageLoader.getDrawable(Util.getFromSharedPreferences("dj_float_title_pic_url", context,
                (String) null));
        if (drawable != null) {
            titleLayout.setBackgroundDrawable(drawable);
        }
        backView = rootView.findViewById(ResourceIds.Id.backButton);
        headerIcon = (ImageView) rootView.findViewById(ResourceIds.Id.headerIcon);
        messageList = (PullToRefreshListView) rootView.findViewById(ResourceIds.Id.messageList);
        titleView = (TextView) rootView.findViewById(ResourceIds.Id.titleText);
        // The adapter chosen here decides which list and which request loadPage uses for the rest
        // of the fragment's life, since typeId is set only in onCreate.
        if (isSystemType()) {
            titleView.setText(messageCenter.getTitle());
            systemMessageAdapter = new SystemMessageAdapter();
            messageList.setAdapter(systemMessageAdapter);
        } else {
            titleView.setText("\u5f53\u4e50\u516c\u544a");
            announcementAdapter = new AnnouncementAdapter();
            messageList.setAdapter(announcementAdapter);
        }
        backView.setOnClickListener(new BackClickListener());
        headerIcon.setOnClickListener(new HeaderIconClickListener());
        messageList.setOnRefreshListener(new RefreshListener());
        messageList.setOnScrollListener(new PagingScrollListener());
    }

    /**
     * Only the exact value 113 counts as announcements, so the default 0 selects system-message
     * mode.
     */
    final boolean isSystemType() {
        return typeId != 113;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The descriptor comes from the hosting activity's intent, not from fragment arguments.
        // onCreate runs before onCreateView, so typeId and messageCenter are set before initViews
        // picks an adapter and reads the title.
        CenterMessageTO parcelableExtra = getActivity().getIntent()
                .getParcelableExtra(MESSAGE_TYPE_EXTRA);
        if (parcelableExtra != null) {
            messageCenter = parcelableExtra;
        }
        typeIds = new ArrayList<Integer>();
        // With no logged-in user or no message type, typeId stays 0. Without a user, loadPage
        // sends no system-message request; no guard stops later code from using messageCenter.
        if (Util.getUserTO(context) == null || messageCenter == null) {
            return;

        }
        typeId = messageCenter.getTypeId();
    }

    /**
     * 加载列表数据，包括系统消息和当乐公告
     */
    void loadPage(int page) {
        // Set first, because the callbacks and the handler read pageIndex to choose between
        // replacing and appending, and the scroll listener compares it with loadedPage.
        pageIndex = page;

        // 当乐公告
        if (!isSystemType()) {
            requestUri = SdkUrlBuilder.buildAnnounceListUri(context, PAGE_SIZE, page);
            if (requestUri == null) {
                return;
            }

            // Announcement pages are sent as POST and parsed into AnnouncementListTO, the class
            // passed as the last argument.
            JsonRequest jsonRequest = new JsonRequest<AnnouncementListTO>(Request.Method.POST,
                    requestUri.toString(), new Response.Listener<AnnouncementListTO>() {
                        @Override
                        public void onResponse(AnnouncementListTO resListTO) {
                            // A missing or failed result is dropped; only the pull-to-refresh
                            // indicator is reset.
                            if (resListTO == null || !resListTO.isSuccess()) {
                                messageList.onRefreshComplete();
                                return;
                            }
                            // The page is handed over through the announcements field, which the
                            // handler reads when the posted message arrives.
                            announcements = resListTO.getList();
                            // Only the first page is cached, so the offline fallback can restore
                            // at most one page of announcements.
                            if (pageIndex == 1) {
                                DatabaseUtil.getInstance(context).saveAnnouncement(resListTO);
                            }
                            Message msg = Message.obtain();
                            msg.what = MSG_ANNOUNCEMENT_LOADED;
                            handler.sendMessage(msg);
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError e) {
                            // 当乐公告请求网络失败，列表为空时读取本地缓存
                            if (getActivity() != null) {
                                // The cache is used only when nothing is shown; with rows present
                                // the failure just ends the refresh and the current rows stay.
                                if (announcementList.size() == 0) {
                                    getActivity().runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // Checked again on the main thread, since a page may
                                            // have landed between the failure and this runnable.
                                            // Cached rows are added only for a failed first page;
                                            // a failed page 2 with an empty list only stops the
                                            // refresh indicator.
                                            if (pageIndex == 1
                                                    && announcementList.size() == 0) {
                                                // Marks page 1 as loaded so the scroll listener can
                                                // later request page 2 on top of the cached rows.
                                                loadedPage = pageIndex;

                                                AnnouncementListTO resListTO = Util
                                                        .getAnnouncement(context);
                                                if (resListTO != null) {
                                                    announcementList.addAll(resListTO.getList());
                                                }

                                                announcementAdapter.notifyDataSetChanged();
                                            }
                                            messageList.onRefreshComplete();
                                        }
                                    });
                                } else {
                                    messageList.onRefreshComplete();
                                }
                            }
                        }
                    }, null, AnnouncementListTO.class);

            // Queued through RequestManager; the callbacks above run later, after loadPage has
            // returned.
            RequestManager.addRequest(context, jsonRequest);
        } else {
            // Clearing first keeps exactly one type id in every request, even though the list
            // object is reused.
            typeIds.clear();
            typeIds.add((int) typeId);

            // Without a logged-in user no URI is built and no system-message request is sent.
            requestUri = user == null ? null : SdkUrlBuilder.buildSystemMessageUri(context,
                    user.getUserId(), user.getToken(), page, typeIds);
            if (requestUri == null) {
                return;
            }
            JsonRequest jsonRequest = new JsonRequest<SystemMessageListTO>(Request.Method.POST,
                    requestUri.toString(), new Response.Listener<SystemMessageListTO>() {
                        @Override
                        public void onResponse(SystemMessageListTO resListTO) {
                            if (resListTO == null || !resListTO.isSuccess()) {
                                messageList.onRefreshComplete();
                                return;
                            }
                            // The page is handed to the handler through the systemMessages field,
                            // as on the announcement path.
                            systemMessages = resListTO.getList();
                            Message msg = Message.obtain();
                            msg.what = MSG_SYSTEM_LOADED;
                            handler.sendMessage(msg);
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError e) {
                            // 系统消息请求网络失败
                            if (systemMessageList.size() != 0) {
                                messageList.onRefreshComplete();
                                return;
                            }
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Same main-thread re-check as the announcement path
                                        // before the cached rows are added.
                                        if (pageIndex == 1 && systemMessageList.size() == 0) {
                                            loadedPage = pageIndex;
                                            List<MessageTO> messages = DatabaseUtil
                                                    .getInstance(context).getMessages(
                                                            String.valueOf(typeId));
                                            // Each cached MessageTO is wrapped in a new
                                            // SystemMessageTO so the adapter reads it through
                                            // getMessage like a fetched row.
                                            for (int i = 0; i < messages.size(); i++) {
                                                SystemMessageTO systemMessage = new SystemMessageTO();
                                                systemMessageList.add(systemMessage);
                                                systemMessage.setMessage(messages
                                                        .get(i));
                                            }
                                            systemMessageAdapter.notifyDataSetChanged();
                                        }
                                        messageList.onRefreshComplete();
                                    }
                                });
                            }
                        }
                    }, null, SystemMessageListTO.class);
            RequestManager.addRequest(context, jsonRequest);
        }
    }

    @Override
    public final boolean onBackPressed() {
        // The read time is stored before the base class handles the press, whatever that call
        // returns.
        saveReadTime();
        return super.onBackPressed();
    }

    /**
     * 保存当前类型消息的历史消息的已读时间
     */
    final void saveReadTime() {
        // Announcements (113) keep no read time; other types store the timestamp of the first
        // cached message, which the handler's page-1 save puts in front.
        if (typeId != 113) {
            List<MessageTO> messages = DatabaseUtil.getInstance(context).getMessages(
                    String.valueOf(typeId));
            // With no cached messages the previous lastReadTime, 0 on a fresh fragment, is stored
            // again.
            if (messages.size() > 0) {
                lastReadTime = messages.get(0).getTimestamp();
            }
            Util.sharedPreferencesSave(HAVE_READ_TIME_PREFIX + typeId, lastReadTime,
                    context);
        }
    }

    /**
     * Formats a millisecond timestamp as year-month-day hours:minutes in the device's default time
     * zone; an exception leaves null, which setText shows as empty text.
     */
    private static String formatTime(long time) {
        String formattedTime = null;
        try {
            Date date = new Date(time);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            formattedTime = format.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formattedTime;
    }

    private void cacheAnnouncements(List<AnnouncementDetailTO> details) {
        List<SystemMessageTO> systemMessages = new ArrayList<SystemMessageTO>();
        for (int i = 0; i < details.size(); i++) {
            SystemMessageTO systemMessage = new SystemMessageTO();
            MessageTO messageTO = new MessageTO();
            messageTO.setTypeId(113);
            messageTO.setTitle(details.get(i).getTitle());
            messageTO.setSummary(details.get(i).getSummary());
            messageTO.setHtmlContent(details.get(i).getHtmlContent());
            messageTO.setLinkUrl(details.get(i).getLinkUrl());
            messageTO.setCreateTime(details.get(i).getCreateTime());
            systemMessage.setMessage(messageTO);
            systemMessages.add(systemMessage);
        }
        DatabaseUtil.getInstance(context).saveMessages(systemMessages, "113");
    }

    /**
     * Binds a clip opened in a separate media screen: play icon on a bubble, duration and file
     * size, with taps handing the URL to MediaLauncher. Rows without a voice URL hide the whole
     * voice area. The link view becomes INVISIBLE, not GONE, so it keeps its space.
     */
    private void bindVoiceView(ViewHolder holder, final MessageTO message) {
        holder.linkView.setVisibility(View.INVISIBLE);
        if (TextUtils.isEmpty(message.getVoiceUrl())) {
            holder.voiceContainer.setVisibility(View.GONE);
        } else {
            holder.voiceContainer.setVisibility(View.VISIBLE);
            holder.voiceIcon.setBackgroundResource(ResourceIds.Drawable2.voiceBubble);
            holder.voiceIcon.setImageResource(ResourceIds.Drawable2.voicePlayIcon);
            holder.voiceIcon.setScaleType(ImageView.ScaleType.CENTER);
            // A left padding of 4dp, for example 8px at a density of 2, shifts the centered play
            // icon inside the bubble.
            int padding = Util.dip2px(context, 4);
            holder.voiceIcon.setPadding(padding, 0, 0, 0);
            holder.voiceIcon.setOnClickListener(new VoiceMediaClickListener(message));
            holder.durationView.setText(Util.getDurationString(message.getVoiceDuration()));
            holder.sizeView.setVisibility(View.VISIBLE);
            holder.sizeView.setText(Formatter.formatFileSize(context, message.getVoiceSize()));
        }
    }

    /**
     * Binds a clip played in place: the icon is an animation that runs while AudioPlayerUtil
     * reports the message's cached file as playing. Since rows are recycled, every bind takes the
     * animation state from the player, not from whatever the row showed before.
     */
    private void bindPlayingVoiceView(ViewHolder holder, final MessageTO message) {
        holder.linkView.setVisibility(View.INVISIBLE);
        if (TextUtils.isEmpty(message.getVoiceUrl())) {
            holder.voiceContainer.setVisibility(View.GONE);
        } else {
            holder.voiceContainer.setVisibility(View.VISIBLE);
            holder.voiceIcon.setBackgroundResource(ResourceIds.Drawable2.voicePlayingBubble);
            holder.voiceIcon.setImageResource(ResourceIds.Drawable2.voicePlayingAnimation);
            holder.voiceIcon.setScaleType(ImageView.ScaleType.FIT_START);
            // The left padding is one and a half times the others: at a density of 2, 8dp is 16px,
            // giving 24px on the left and 16px elsewhere.
            int defaultPadding = Util.dip2px(context, 8);
            holder.voiceIcon.setPadding(defaultPadding / 2 + defaultPadding, defaultPadding,
                    defaultPadding, defaultPadding);

            // The cast holds only while voicePlayingAnimation is an animation-list drawable.
            AnimationDrawable animationDrawable = (AnimationDrawable) holder.voiceIcon.getDrawable();
            VoiceCache voiceCache = VoiceCache.getInstance();
            // Playback is looked up by the cache path built from the message id, the same path
            // handed to VoicePlayClickListener, so both refer to the same file.
            String path = VoiceCache.getVoicePath(message.getId());
            // 正在播放时显示动画，否则停在第一帧
            if (AudioPlayerUtil.isPlaying(path)) {
                animationDrawable.start();
            } else {
                animationDrawable.stop();
                animationDrawable.selectDrawable(0);
            }
            holder.voiceIcon
                    .setOnClickListener(new VoicePlayClickListener(this, path, animationDrawable, message, voiceCache));
            holder.durationView.setText(Util.getDurationString(message.getVoiceDuration()));
            // File size is hidden here, unlike bindVoiceView, which shows it.
            holder.sizeView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows HTML in two passes: plain spans at once, then from a background thread a version with
     * downloaded inline images and clickable links. The html string set as the tag marks which
     * content the view currently belongs to, and the second pass is dropped if the tag has changed
     * meanwhile.
     */
    public void setHtmlText(final TextView textView, final String html) {
        textView.setText(Html.fromHtml(html));
        textView.setMovementMethod(new LinkMovementMethod(navigator));
        textView.setTag(html);
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // A fixed 100 ms wait comes before the image work; an interrupt only prints
                    // its trace and the work goes on.
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // Images are downloaded synchronously inside fromHtml, which is why this pass runs
                // off the main thread.
                Html.ImageGetter imageGetter = new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        Drawable drawable = null;
                        try {
                            InputStream content = (InputStream) new URL(source).getContent();
                            drawable = Drawable.createFromStream(content, "src");
                            content.close();
                            // Images are scaled to the text width minus 15dp, keeping their aspect
                            // ratio. At density 1, a 300px view gives w = 285; a 100 by 50 image
                            // gets h = 285 * 50 / 100 = 142, and the bounds start 28px above the
                            // baseline, 20 percent of h.
                            int w = textView.getWidth() - Util.dip2px(context, 15);
                            int h = w * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
                            drawable.setBounds(0, -(int) (h * 0.2), w, h);
                        } catch (Exception e) {
                            return null;
                        }
                        return drawable;
                    }
                };

                final SpannableStringBuilder builder = (SpannableStringBuilder) Html.fromHtml(
                        html, imageGetter, null);
                // Each URLSpan gets a ClickableSpan over the same range that passes its URL to
                // navigator.openUrl; without a navigator a tap on it does nothing.
                Object[] spans = builder.getSpans(0, builder.length(), Object.class);
                for (int i = 0; i < spans.length; i++) {
                    Object span = spans[i];
                    if (span instanceof URLSpan) {
                        final URLSpan urlSpan = (URLSpan) span;
                        int start = builder.getSpanStart(urlSpan);
                        int end = builder.getSpanEnd(urlSpan);
                        ClickableSpan clickableSpan = new ClickableSpan(){

                            @Override
                            public void onClick(View widget) {
                                if (navigator != null) {
                                    navigator.openUrl("",
                                            urlSpan.getURL(),
                                            "");
                                }
                            }
                            
                        };
                        builder.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                // The new text must be set on the UI thread. Because views are recycled, a slow
                // result is dropped once the row shows a different message.
                textView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!html.equals(textView.getTag())) {
                            return;
                        }
                        textView.setText(builder);
                        // A fresh movement method is set along with the final text so the added
                        // link spans respond to taps.
                        LinkMovementMethod movementMethod = new LinkMovementMethod(navigator);
                        textView.setMovementMethod(movementMethod);
                    }
                });
            }
        }).start();
    }

    /**
     * Adapter over announcementList. Its rows report as disabled, so the list never treats them as
     * selectable items; only their child views respond to taps.
     */
    final class AnnouncementAdapter extends BaseAdapter {

        LayoutInflater inflater;

        @Override
        public int getCount() {
            return announcementList.size();
        }

        @Override
        public Object getItem(int position) {
            return announcementList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Holder reuse: a new row inflates the shared message layout and caches its child
            // views in a ViewHolder tag, and a recycled row reads that tag back.
            if (convertView == null) {
                holder = new ViewHolder();
                inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(ResourceIds.Layout.messageItem, null);
                holder.body = (TextView) convertView.findViewById(ResourceIds.Id.messageContent);
                holder.title = (TextView) convertView.findViewById(ResourceIds.Id.messageTitle);
                holder.timeView = (TextView) convertView.findViewById(ResourceIds.Id.messageTime);
                holder.avatar = (CircleRoundImageView) convertView.findViewById(ResourceIds.Id.messageAvatar);
                holder.linkView = (TextView) convertView.findViewById(ResourceIds.Id.messageLink);
                holder.voiceContainer = convertView.findViewById(ResourceIds.Id.voiceLayout);
                holder.voiceIcon = (ImageView) convertView.findViewById(ResourceIds.Id.voiceIcon);
                holder.durationView = (TextView) convertView.findViewById(ResourceIds.Id.voiceDuration);
                holder.sizeView = (TextView) convertView.findViewById(ResourceIds.Id.voiceSize);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final MessageTO message = announcementList.get(position);

            holder.avatar.setImageResource(ResourceIds.Drawable2.announcementAvatar);

            holder.title.setText(message.getTitle());
            // For plain text the body tag is cleared, so a pending HTML pass begun for the row's
            // previous message finds a different tag and is discarded.
            if (message.getHtmlContent() != null) {
                setHtmlText(holder.body, message.getHtmlContent());
            } else {
                holder.body.setTag(null);
                holder.body.setText(message.getContent());
            }

            holder.title.setTextColor(Color.parseColor("#666666"));
            holder.body.setTextColor(Color.parseColor("#666666"));
            holder.timeView.setText(formatTime(message.getSendTime()));

            // messageType picks the row's extra area: 1 plays the clip in place, 2 opens it in a
            // media screen, and any other value shows an open-link button when a link URL exists.
            if (message.getMessageType() == 1) {
                bindPlayingVoiceView(holder, message);
            } else if (message.getMessageType() == 2) {
                bindVoiceView(holder, message);
            } else {
                holder.voiceContainer.setVisibility(View.GONE);
                if (TextUtils.isEmpty(message.getLinkUrl())) {
                    holder.linkView.setVisibility(View.INVISIBLE);
                } else {
                    holder.linkView.setVisibility(View.VISIBLE);

                    holder.linkView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (navigator != null) {
                                navigator.openUrl("",
                                        message.getLinkUrl(),
                                        "");
                            }
                        }
                    });
                    holder.linkView.setText(ResourceIds.StringRes.openLink);
                }

            }
            // Long-pressing the title copies it to the clipboard and shows a toast; returning true
            // consumes the press.
            holder.title.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    ClipboardManager clip = (ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(holder.title.getText());
                    Util.showToast(context, "\u6d88\u606f\u5185\u5bb9\u5df2\u590d\u5236\u5230\u7c98\u8d34\u677f!");
                    return true;
                }
            });

            return convertView;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }
    }

    /**
     * Cached child views of one message row, shared by both adapters because they inflate the same
     * layout.
     */
    final class ViewHolder {
        CircleRoundImageView avatar;
        TextView title;
        TextView body;
        TextView timeView;
        View divider;

        TextView linkView;

        View voiceContainer;
        ImageView voiceIcon;
        TextView durationView;
        TextView sizeView;
    }

    /**
     * Adapter over systemMessageList; each row shows the MessageTO held by its SystemMessageTO
     * and, like the announcement rows, reports as disabled.
     */
    final class SystemMessageAdapter extends BaseAdapter {

        LayoutInflater inflater;

        @Override
        public int getCount() {
            return systemMessageList.size();
        }

        @Override
        public Object getItem(int position) {
            return systemMessageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final MessageTO message = systemMessageList.get(position).getMessage();
            if (!message.isRead()) {
                message.getTimestamp();
                Util.getFromSharedPreferences(HAVE_READ_TIME_PREFIX + typeId, context, 0L);
            }

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(ResourceIds.Layout.messageItem, null);
                holder.body = (TextView) convertView.findViewById(ResourceIds.Id.messageContent);
                holder.title = (TextView) convertView.findViewById(ResourceIds.Id.messageTitle);
                holder.timeView = (TextView) convertView.findViewById(ResourceIds.Id.messageTime);
                holder.avatar = (CircleRoundImageView) convertView.findViewById(ResourceIds.Id.messageAvatar);
                holder.linkView = (TextView) convertView.findViewById(ResourceIds.Id.messageLink);
                holder.voiceContainer = convertView.findViewById(ResourceIds.Id.voiceLayout);
                holder.voiceIcon = (ImageView) convertView.findViewById(ResourceIds.Id.voiceIcon);
                holder.durationView = (TextView) convertView.findViewById(ResourceIds.Id.voiceDuration);
                holder.sizeView = (TextView) convertView.findViewById(ResourceIds.Id.voiceSize);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every row reads the icon URL from messageCenter, so this adapter relies on
            // messageCenter being set; without an icon URL a bundled avatar is shown.
            if (messageCenter.getIconUrl() == null) {
                holder.avatar.setImageResource(ResourceIds.Drawable2.systemMessageAvatar);
            } else {
                ImageLoader.loadImage(context, holder.avatar,
                        messageCenter.getIconUrl(), ResourceIds.Drawable2.avatarPlaceholder, false);
            }

            holder.title.setText(message.getTitle());
            if (message.getHtmlContent() != null) {
                setHtmlText(holder.body, message.getHtmlContent());
            } else {
                holder.body.setTag(null);
                holder.body.setText(message.getContent());
            }

            holder.title.setTextColor(Color.parseColor("#666666"));
            holder.body.setTextColor(Color.parseColor("#666666"));
            holder.timeView.setText(formatTime(message.getSendTime()));

            if (message.getMessageType() == 1) {
                bindPlayingVoiceView(holder, message);
            } else if (message.getMessageType() == 2) {
                bindVoiceView(holder, message);
            } else {
                holder.voiceContainer.setVisibility(View.GONE);
                if (TextUtils.isEmpty(message.getLinkUrl())) {
                    holder.linkView.setVisibility(View.INVISIBLE);
                } else {
                    holder.linkView.setVisibility(View.VISIBLE);

                    holder.linkView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (navigator != null) {
                                navigator.openUrl("",
                                        message.getLinkUrl(),
                                        "");
                            }
                        }
                    });
                    holder.linkView.setText(ResourceIds.StringRes.openLink);
                }

            }
            // These long-press handlers copy the body or title only when it is not empty, and
            // return false so the press is not consumed here, unlike the announcement title
            // handler.
            holder.body.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (!TextUtils.isEmpty(holder.body.getText())) {
                        ClipboardManager clip = (ClipboardManager) context
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        clip.setText(holder.body.getText());
                        Util.showToast(context, "\u6d88\u606f\u5185\u5bb9\u5df2\u590d\u5236\u5230\u7c98\u8d34\u677f!");
                    }
                    return false;
                }
            });
            holder.title.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (!TextUtils.isEmpty(holder.title.getText())) {
                        ClipboardManager clip = (ClipboardManager) context
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        clip.setText(holder.title.getText());
                        Util.showToast(context, "\u6d88\u606f\u5185\u5bb9\u5df2\u590d\u5236\u5230\u7c98\u8d34\u677f!");
                    }
                    return false;
                }
            });
            View.OnClickListener clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final MessageTO message = systemMessageList.get(position).getMessage();
                    if (typeId != 113) {
                        message.isRead();
                    }
                }
            };
            convertView.setOnClickListener(clickListener);
            holder.title.setOnClickListener(clickListener);
            holder.body.setOnClickListener(clickListener);
            return convertView;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }
    }

    /**
     * 保存该类型最新消息的已读标记
     */
    public final void saveReadStatus(SystemMessageTO systemMessage) {
        // The marker key combines the type id with a hash of the current user, so read state is
        // kept per user and per type. The stored value is the latest message's time, the type's time
        // tag that MessageHelper.resetMessageStatus compares.
        String time = String.valueOf(systemMessage.getMessage().getTimestamp());
        // Without a logged-in user the per-user marker is skipped, but MessageHelper below still
        // marks the type read.
        UserTO userTO = Util.getUserTO(context);
        if (userTO != null) {
            Util.sharedPreferencesSave("dcn_message_type_status_pre" + typeId
                    + UserHashUtil.getUserHash(userTO), time, context);
        }
        // After the per-user marker is stored, MessageHelper marks the type's messages as read.
        MessageHelper.markMessageRead(this.context, typeId);
    }

    @Override
    public void onDestroyView() {
        // clean
        AudioPlayerUtil.release();
        super.onDestroyView();
    }

    /**
     * Tap handler for type-2 voice rows; it holds the message so the URL, title and message id are
     * read when the tap happens.
     */
    final class VoiceMediaClickListener implements View.OnClickListener {
        final MessageTO message;

        VoiceMediaClickListener(MessageTO message) {
            this.message = message;
        }

        @Override
        public void onClick(View v) {
            MediaLauncher.open(getActivity(), message.getVoiceUrl(), message.getTitle(), message.getMessageId());
        }
    }

    /**
     * Back button: stores the read time as onBackPressed does, then notifies the listener if one
     * is attached.
     */
    final class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            saveReadTime();
            if (listener != null) {
                listener.onBack();
            }
        }
    }

    /**
     * Header icon: scrolls the list back to its first message.
     */
    final class HeaderIconClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            scrollToTop();
        }
    }

    /**
     * Pull-to-refresh always reloads page 1, which the handler uses to replace every row.
     */
    final class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            loadPage(1);
        }
    }

    /**
     * Scrolling to the end of a full list asks for the next page.
     */
    final class PagingScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Nothing loads while the first row is the top visible one, so a list that fits on one
            // screen never pages.
            if (firstVisibleItem == 0) {
                return;
            }
            // True when the last row is on screen; for example, first 15 plus visible 5 equals
            // total 20.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                int count = isSystemType() ? systemMessageList.size() : announcementList.size();
                // Only loads more once at least 20 items are held; fewer suggests the first page was
                // not full. A page still in flight is not asked for again.
                if (count >= PAGE_SIZE && pageIndex == loadedPage) {
                    // After page 1 with 20 rows, pageIndex and loadedPage are both 1, so this asks
                    // for page 2; until the handler sets loadedPage to 2 the check fails and no
                    // second request goes out.
                    pageIndex = loadedPage + 1;
                    loadPage(pageIndex);
                }
            }
        }
    }
}
