/*
 * Shows a message as a small banner in its own application window near the top of the screen, one
 * banner at a time. showMessage either builds and shows a banner or, while one is current, queues
 * a runnable that retries later; dismissCurrent animates the current banner out, clears the static
 * current and runs the next queued entry. Voice messages are downloaded first, play automatically
 * after a second and close when playback ends; media messages open a player on tap. shouldShow and
 * saveMessageTypeHistory use shared preferences, keyed by type ID and user hash, so the same
 * content key is announced only once per user.
 */
package com.dorrevik.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dorrevik.data.to.CenterMessageTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.download.DownloadListener;
import com.dorrevik.download.DownloadTask;
import com.dorrevik.download.VoiceCache;
import com.dorrevik.fragment.FragmentLauncher;
import com.dorrevik.fragment.login.MessageHelper;
import com.dorrevik.util.AudioPlayerUtil;
import com.dorrevik.util.LinkOpener;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.StatisticsUtil;
import com.dorrevik.util.UserHashUtil;
import com.dorrevik.util.Util;
import com.dorrevik.util.image.ImageLoader;
import com.dorrevik.widget.media.MediaPlayerLauncher;

import java.util.LinkedList;

/**
 * 消息横幅。
 */
public final class MessageBanner extends FrameLayout
{
    Context context;
    
    private View rootView;
    private LayoutInflater inflater;
    NetworkImageView iconImage;
    private TextView titleText;
    private TextView contentText;
    Button actionButton;
    private View typeContainer;
    private TextView countdownText;
    private View timeContainer;
    private TextView durationText;
    private TextView fileSizeText;
    private ImageView typeIcon;
    
    WindowManager windowManager;
    /**
     * Shared by the UI thread and the slide threads: those threads write y and the UI-thread posts
     * pass the same object to updateViewLayout.
     */
    WindowManager.LayoutParams layoutParams = null;
    
    CenterMessageTO message;
    
    Activity activity;
    
    /**
     * 自动隐藏的延迟时长（单位毫秒）
     */
    public final int autoHideDelay = 5 * 1000;
    
    /**
     * Set from the message's duration each time a banner is shown through showMessage or
     * downloadAndShow.
     */
    public static long currentDuration = 0;
    
    /**
     * Resting distance from the top of the screen, 20dp, set in bindViews; both slide animations
     * start or end here.
     */
    int marginTop;
    /**
     * Bound to the main looper so the voice delay and the icon update below touch views on the UI
     * thread.
     */
    Handler handler = null;
    /**
     * 当前正在显示的消息横幅。
     */
    static MessageBanner current = null;
    /**
     * Messages that came while a banner was showing; the next shows when the current is dismissed.
     */
    static final LinkedList<Runnable> waiting = new LinkedList<Runnable>();
    
    public MessageBanner(Activity activity, CenterMessageTO message)
    {
        super(activity);
        
        this.context = activity;
        this.activity = activity;
        this.message = message;
        handler = new Handler(getContext().getMainLooper());
        inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the layout's own root parameters are dropped and this
        // FrameLayout decides its size.
        rootView = inflater.inflate(ResourceIds.Layout.messageBanner, null);
        addView(rootView);
        
        // Must run before the voice runnable below is posted, because that runnable casts the type
        // icon drawable that bindViews sets.
        bindViews(rootView);
        
        // 类型1消息自动播放语音(播放完成后自动关闭)
        if (isVoiceMessage(message))
        {
            // 延迟1秒播放语音
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    VoiceCache.getInstance();
                    // Same path that downloadAndShow writes to, so the file fetched before the
                    // banner appeared is the one played.
                    String filepath = VoiceCache.getFilePath(message.getContentKey());
                    ((AnimationDrawable) typeIcon.getDrawable()).start();
                    AudioPlayerUtil.play(filepath, new AudioPlayerUtil.OnPlayCompleteListener()
                    {
                        
                        @Override
                        public void onPlayComplete()
                        {
                            openMessage();
                            // Dismisses whichever banner is current at completion time, then lets
                            // the queue advance.
                            MessageBanner.dismissCurrent();
                        }
                    });
                }
            }, 1000);
        }
    }
    
    /**
     * 处理消息：ID为8888时请求消息状态，否则标记为已读。
     */
    private void openMessage()
    {
        // Type ID 8888 goes through a status request with the true flag; every other ID is marked
        // read by its type ID.
        if (message.getTypeId() == 8888L)
        {
            MessageHelper.requestMessageStatus(context, message, true);
        }
        else
        {
            MessageHelper.markMessageRead(context, message.getTypeId());
        }
    }
    
    /**
     * 绑定视图
     */
    private void bindViews(View view)
    {
        // The window parameters are built here, during construction, so show can add the view
        // without further setup.
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // FLAG_NOT_FOCUSABLE together with FLAG_NOT_TOUCH_MODAL lets touches outside the banner
        // and key input go to the activity underneath.
        layoutParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.format = PixelFormat.RGBA_8888;
        // The window is centred by computing x from a left gravity; with a 1080px screen and a
        // 900px banner, x = 540 - 450 = 90.
        layoutParams.width = (int) getResources().getDimension(ResourceIds.Dimen.messageBannerWidth);
        layoutParams.height = Util.dip2px(context, 70.0F);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = Util.getScreenWidth(context) / 2 - layoutParams.width / 2;
        marginTop = Util.dip2px(context, 20.0F);
        // Only a default; show overwrites y before adding the window and then animates it.
        layoutParams.y = marginTop;
        
        iconImage = (NetworkImageView) view.findViewById(ResourceIds.Id.bannerIcon);
        titleText = (TextView) view.findViewById(ResourceIds.Id.bannerTitle);
        contentText = (TextView) view.findViewById(ResourceIds.Id.bannerContent);
        actionButton = (Button) view.findViewById(ResourceIds.Id.bannerAction);
        typeContainer = view.findViewById(ResourceIds.Id.bannerTypeContainer);
        timeContainer = view.findViewById(ResourceIds.Id.bannerTimeContainer);
        countdownText = (TextView) view.findViewById(ResourceIds.Id.bannerCountdown);
        durationText = (TextView) view.findViewById(ResourceIds.Id.bannerDuration);
        fileSizeText = (TextView) view.findViewById(ResourceIds.Id.bannerFileSize);
        typeIcon = (ImageView) view.findViewById(ResourceIds.Id.bannerTypeIcon);
        
        // A tap always logs an event, then depends on type: voice does nothing more, media opens a
        // player, a message without a link opens the fragment launcher and dismisses, and a linked
        // message tries LinkOpener and falls back to an in-app URL view.
        rootView.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                StatisticsUtil.onEvent(context, "AMW", "" + message.getTypeId());
                
                if (isVoiceMessage(message))
                {
                    // 点击类型1消息不做任何事
                }
                else if (isMediaMessage(message))
                {
                    MediaPlayerLauncher.play(activity, message.getMediaUrl(), message.getTitle(),
                        message.getFileSize());
                    openMessage();
                    // 5秒后自动关闭
                    actionButton.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The delayed check keeps a stale timer from closing a later banner
                            // that became current in the meantime.
                            if (current == MessageBanner.this)
                            {
                                MessageBanner.dismissCurrent();
                            }
                        }
                    }, autoHideDelay);
                }
                else if (TextUtils.isEmpty(message.getLink()))
                {
                    FragmentLauncher.open(context);
                    MessageBanner.dismissCurrent();
                }
                else
                {
                    if (!LinkOpener.open(getContext(), message.getLink()))
                    {
                        FragmentLauncher.openUrl(getContext(), message.getLink(), null);
                    }
                    // The banner is not dismissed here; for a linked message the auto-hide timer
                    // set in show closes it.
                    openMessage();
                }
            }
        });
        
        // 根据消息ID设定横幅图标
        if (message.getTypeId() == 112L)
        {
            iconImage.setImageResource(ResourceIds.Drawable2.bannerIcon112);
        }
        else if (message.getTypeId() == 113L)
        {
            iconImage.setImageResource(ResourceIds.Drawable2.bannerIcon113);
        }
        else
        {
            // 加载网络图片作为横幅图标
            if (message.getIconUrl() == null)
            {
                iconImage.setImageResource(ResourceIds.Drawable2.bannerIconDefault);
            }
            else
            {
                ImageLoader loader = new ImageLoader(getContext());
                loader.loadImage(message.getIconUrl(), true, new ImageLoader.OnBitmapLoadedListener()
                {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap)
                    {
                        if (bitmap != null)
                        {
                            // The drawable is decoded from the loader's cache file for this URL,
                            // not from the bitmap handed to the callback, and is applied on the
                            // main thread.
                            final String path = ImageLoader.getCachePath(message.getIconUrl());
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    iconImage.setImageDrawable(Drawable.createFromPath(path));
                                }
                            });
                        }
                        else
                        {
                            iconImage.setImageResource(ResourceIds.Drawable2.bannerIconDefault);
                        }
                    }
                });
            }
        }
        
        iconImage.setVisibility(View.GONE);
        
        titleText.setText(message.getTitle());
        contentText.setText(message.getContent());
        
        // The action button only marks the message opened; it neither dismisses the banner nor
        // takes the root view's click path.
        actionButton.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                openMessage();
            }
        });
        
        // 处理类型1消息
        if (isVoiceMessage(message))
        {
            typeContainer.setVisibility(View.VISIBLE);
            timeContainer.setVisibility(View.GONE);
            typeIcon.setImageResource(ResourceIds.Drawable2.typeIconAnimation);
            countdownText.setText(Util.getDurationString(message.getMediaLength()));
        }
        // 处理类型2消息
        else if (isMediaMessage(message))
        {
            typeContainer.setVisibility(View.VISIBLE);
            countdownText.setVisibility(View.GONE);
            typeIcon.setImageResource(ResourceIds.Drawable2.typeIconMedia);
            durationText.setText(Util.getDurationString(message.getMediaLength()));
            fileSizeText.setText(Formatter.formatShortFileSize(activity, message.getFileSize()));
        }
        else
        {// 重置类型栏
            typeContainer.setVisibility(View.GONE);
        }
        
        // Records this content key as announced at construction, before show runs, so shouldShow
        // returns false for the same content afterwards.
        saveMessageTypeHistory(getContext(), message);
    }
    
    /**
     * 显示横幅
     */
    public void show()
    {
        try
        {
            // Adding only when there is no parent keeps a second show call from adding the same
            // view twice.
            if (getParent() == null)
            {
                // Starts above the resting spot; the thread then moves the window down over about
                // 200ms in 15ms steps.
                layoutParams.y = -marginTop;
                windowManager.addView(this, layoutParams);
                
                Thread thread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        int incre = 15;
                        int totalTime = 200;
                        int i = 0;
                        while (i < totalTime)
                        {
                            try
                            {
                                Thread.sleep(incre);
                            }
                            catch (InterruptedException e1)
                            {
                                e1.printStackTrace();
                            }
                            i += incre;
                            // Worked values with marginTop 60 and height 210: step i=15 gives
                            // 270*15/200-210 = -190, so y becomes 0 and content scrolls 190px;
                            // i=165 gives 12; the last step, i=210, gives 73. A negative y is
                            // turned into a scroll of the content so the window itself never goes
                            // above the screen edge.
                            int y = (marginTop + layoutParams.height) * i / totalTime - layoutParams.height;
                            int scrollY = 0;
                            if (y < 0)
                            {
                                scrollY = -y;
                                y = 0;
                            }
                            // Only the final value is stored, since the posted updates read it.
                            layoutParams.y = y;
                            final int scrollY2 = scrollY;
                            post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        setScrollY(scrollY2);
                                        windowManager.updateViewLayout(MessageBanner.this, layoutParams);
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        // The loop overshoots to i=210, so the exact resting position is posted
                        // last; posts run in order, so it wins.
                        layoutParams.y = marginTop;
                        post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    windowManager.updateViewLayout(MessageBanner.this, layoutParams);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
                thread.start();
                
                // 处理自动消失
                if (!isVoiceMessage(message) && !isMediaMessage(message)) // 类型1、类型2消息不按时自动消失
                {
                    actionButton.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Only while this banner is still the current one.
                            if (current == MessageBanner.this)
                            {
                                dismissCurrent();
                            }
                        }
                    }, autoHideDelay);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 隐藏横幅
     */
    private void dismissAnimated()
    {
        try
        {
            
            // Starts from the resting y and slides up; the steps mirror show's loop.
            layoutParams.y = marginTop;
            
            Thread thread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    int incre = 15;
                    int totalTime = 200;
                    int i = 0;
                    while (i < totalTime)
                    {
                        try
                        {
                            Thread.sleep(incre);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        i += incre;
                        // Worked values with marginTop 60 and height 210: i=15 gives 60-20 = 40;
                        // i=105 gives 60-141 = -81, so y becomes 0 and content scrolls 81px; the
                        // last step, i=210, gives -223, a scroll larger than the height, so
                        // nothing is visible.
                        int y = marginTop - (marginTop + layoutParams.height) * i / totalTime;
                        int scrollY = 0;
                        if (y < 0)
                        {
                            scrollY = -y;
                            y = 0;
                        }
                        layoutParams.y = y;
                        final int scrollY2 = scrollY;
                        post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    setScrollY(scrollY2);
                                    windowManager.updateViewLayout(MessageBanner.this, layoutParams);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    // Removal is posted after the last step so it runs after all position updates;
                    // the parent check skips a view already taken out of the window.
                    post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (getParent() != null)
                            {
                                windowManager.removeView(MessageBanner.this);
                            }
                        }
                    });
                }
            });
            thread.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 关闭当前的横幅
     */
    public static void dismissCurrent()
    {
        // Does nothing when no banner is current, and then the queue is not advanced either.
        if (current != null)
        {
            // 先停止正在播放的语音
            AudioPlayerUtil.stop();
            
            // The animation runs on its own thread, so current is cleared at once while the old
            // window is still sliding out.
            current.dismissAnimated();
            // Cleared before the queue runs, so the queued showMessage call sees no current banner
            // and shows instead of queueing again.
            current = null;
            if (!waiting.isEmpty())
            {
                // Runs one queued entry synchronously on the calling thread; a new banner can
                // appear while the old one is still animating out.
                waiting.remove().run();
            }
        }
    }
    
    /**
     * 显示消息横幅。
     * 
     * @param activity
     *            Activity对象
     * @param message
     *            消息对象
     */
    public static void showMessage(final Activity activity, final CenterMessageTO message)
    {
        // While a banner is current, the request is kept as a runnable that repeats this whole
        // call, in arrival order.
        if (current != null)
        {
            waiting.add(new Runnable()
            {
                @Override
                public void run()
                {
                    showMessage(activity, message);
                }
            });
            return;
        }
        message.getLink();
        // A voice banner is shown only after its file is downloaded; current stays null meanwhile,
        // so other messages can be shown during the download.
        if (isVoiceMessage(message))
        {
            downloadAndShow(activity, message);
        }
        else
        {
            current = new MessageBanner(activity, message);
            current.show();
            currentDuration = message.getDuration();
        }
    }
    
    /**
     * 下载消息文件，完成后显示横幅
     */
    private static void downloadAndShow(final Activity activity, final CenterMessageTO message)
    {
        // The target path comes from the content key, matching the path the constructor plays
        // from.
        VoiceCache cache = VoiceCache.getInstance();
        DownloadTask task = new DownloadTask();
        task.url = message.getMediaUrl();
        task.fileSize = message.getFileSize();
        task.filePath = VoiceCache.getFilePath(message.getContentKey());
        cache.download(task, new DownloadListener()
        {
            
            @Override
            public void onComplete(final String filepath)
            {
                // No banner is shown for an activity that is null or finishing.
                if (activity == null || activity.isFinishing())
                {
                    return;
                }
                
                // 在UI线程中显示横幅
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A banner shown during the download goes first; this one waits for it.
                        if (current != null)
                        {
                            // Re-queues this same runnable, so when dismissCurrent runs it later
                            // it checks current again before showing.
                            waiting.add(this);
                            return;
                        }
                        current = new MessageBanner(activity, message);
                        current.show();
                        currentDuration = message.getDuration();
                    }
                });
            }
            
            // Progress is ignored; onError does nothing as well, so a failed download shows no
            // banner and queues nothing.
            @Override
            public void onProgress(final long currentSize, final long totalSize)
            {}
            
            @Override
            public void onError(int httpStatus)
            {}
        });
    }
    
    /**
     * 消息类型是否为1
     */
    static boolean isVoiceMessage(CenterMessageTO message)
    {
        // Type 1 means voice: downloaded first, auto-played, no tap action.
        return message.getMessageType() == 1;
    }
    
    /**
     * 消息类型是否为2
     */
    static boolean isMediaMessage(CenterMessageTO message)
    {
        // Type 2 means media: opened in a player on tap, no auto-hide timer.
        return message.getMessageType() == 2;
    }
    
    /**
     * 是否应该显示消息横幅。本地记录消息为每条显示提醒一次。
     */
    public static boolean shouldShow(Context context, CenterMessageTO msg)
    {
        // A null message is never shown; with no user, every message is shown because no history
        // can be looked up.
        if (msg != null)
        {
            long messageId = msg.getTypeId();
            String contentKey = msg.getContentKey();
            
            // 格式：DCN_MESSAGE_TYPE_HISTORY+messageID+用户标识
            UserTO userTO = Util.getUserTO(context);
            if (userTO != null)
            {
                // Key is the prefix, then the type ID, then the user hash, so history is separate
                // per user and per type ID.
                String savedKey =
                    Util.getFromSharedPreferences(
                        "DCN_MESSAGE_TYPE_HISTORY" + messageId + UserHashUtil.getUserHash(userTO), context);
                
                // Comparison ignores case; with "abc" saved for type 7, a message of type 7 with
                // key "ABC" returns false, while an empty or missing saved value allows showing.
                if (!TextUtils.isEmpty(savedKey) && savedKey.equalsIgnoreCase(contentKey))
                {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
    
    /**
     * 标记消息为已提醒
     */
    private static void saveMessageTypeHistory(Context context, CenterMessageTO msg)
    {
        long messageId = msg.getTypeId();
        String contentKey = msg.getContentKey();
        
        UserTO userTO = Util.getUserTO(context);
        if (userTO != null)
        {
            // Overwrites any earlier key for the same type ID, so only the latest content per type
            // is remembered; with no user nothing is saved.
            Util.sharedPreferencesSave("DCN_MESSAGE_TYPE_HISTORY" + messageId + UserHashUtil.getUserHash(userTO),
                contentKey, context);
        }
    }
}
