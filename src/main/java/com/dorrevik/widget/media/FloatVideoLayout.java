/*
 * Shows a video in a small overlay that the user can drag around inside an activity, and can
 * switch it to full screen. The view is placed only through the left and top margins of its
 * FrameLayout.LayoutParams. play() loads the URL, either at once or, on a mobile network, only
 * after the user confirms in the controller. Player callbacks seek to a saved position, start
 * playback and swap the cover for the video. Touch drags pass through moveTo, which clamps the
 * margins and stores the position as a fraction of the screen so it can be restored after
 * rotation. Full screen saves the margins, size and requested orientation, then restores them on
 * exit.
 */
package com.dorrevik.widget.media;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.dorrevik.util.CarrierInfo;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;

public final class FloatVideoLayout extends FrameLayout {
    private static final String TAG = "FloatVideoLayout";
    /**
     * The playback position in milliseconds to seek to after the video is prepared or the window
     * becomes visible again; completion resets it to 0, so the next start is at the beginning.
     */
    VideoView videoView;
    View coverView;
    DLMediaController mediaController;
    private Activity activity;
    private FrameLayout.LayoutParams layoutParams;
    int resumePosition = 0;
    /**
     * The last position as a fraction of the screen size; -1 means the view has never been moved,
     * and onConfigurationChanged then centres it instead.
     */
    private float relativeX = -1;
    private float relativeY = -1;
    /**
     * Whether the video was playing when the window last stopped being visible, so only playback
     * that was running before is resumed.
     */
    private boolean wasPlaying = false;

    public FloatVideoLayout(Activity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater.from(getContext()).inflate(
                ResourceIds.Layout.float_video, this);
        coverView = findViewById(ResourceIds.Id.float_video_cover);
        videoView = (VideoView) findViewById(ResourceIds.Id.float_video_view);
        // The error listener returns true, which marks the error as handled, so the player's own
        // error dialog is not shown and only the toast appears.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(getContext(), "无法播放该视频", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // mediaController is only assigned further down in this constructor, so these callbacks
        // rely on the player preparing after construction has finished.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.i(TAG, "onprepared");
                if (resumePosition > 0) {
                    videoView.seekTo(resumePosition);
                }
                videoView.start();
                // On API levels below 17 no info listener is set, so this delayed swap, one second
                // after start, is what reveals the video; on newer levels the rendering-start
                // event usually does it sooner.
                videoView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoView.setVisibility(VISIBLE);
                        coverView.setVisibility(GONE);
                    }
                }, 1000);
                mediaController.show(3000);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.i(TAG, "onCompletion");
                resumePosition = 0;
            }
        });
        // MEDIA_INFO_VIDEO_RENDERING_START exists only from API 17, so the earlier cover swap on
        // the first rendered frame is set only there.
        if (Build.VERSION.SDK_INT >= 17)
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    Log.i(TAG, "onInfo, what = " + what);
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        videoView.setVisibility(VISIBLE);
                        coverView.setVisibility(GONE);
                        mediaController.show(3000);
                        return true;
                    }
                    return false;
                }
            });
        mediaController = new DLMediaController(getContext());
        mediaController.setVideoView(videoView);
        mediaController.setAnchorView(this);

        mediaController.setOnFullScreenChangeListener(fullScreenListener);
        gestureDetector = new GestureDetectorCompat(getContext(), gestureListener);
        setOnTouchListener(touchListener);
        videoView.setZOrderMediaOverlay(true);
        // The view takes focus so that the back key reaches onKeyDown and onKeyUp below.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    private GestureDetectorCompat gestureDetector;

    public final void play(final String url, String title, long lastPlayPosition) {
        Log.i(TAG, "play " + url);
        // A null or empty URL returns before the controller or player is touched.
        if (TextUtils.isEmpty(url)) return;

        mediaController.setVideoInfo(title, lastPlayPosition);
        // 3600000 ms keeps the controller up for an hour, while the network warning or loading is
        // pending; the prepared or info callbacks later replace it with a 3-second show.
        mediaController.show(3600000);
        NetworkInfo activeNetwork = CarrierInfo.getActiveNetworkInfo(activity);
        boolean isMobileConn =
                activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
        // 运营商网络下先提示用户，确认后再播放；其他情况直接播放
        if (isMobileConn) {
            mediaController.setOnContinuePlayListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is set only when the user taps continue, so no data is fetched over
                    // the mobile network before then.
                    videoView.setVideoURI(Uri.parse(url));
                    mediaController.setNetworkWarningVisible(false);
                }
            });
            mediaController.setNetworkWarningVisible(true);
        } else {
            videoView.setVideoURI(Uri.parse(url));

        }
    }

    @Override
    protected final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility != View.VISIBLE) {
            // This is recorded even when not playing, so a stale true from an earlier hide is
            // cleared.
            wasPlaying = videoView.isPlaying();
            if (videoView.isPlaying()) {
                resumePosition = videoView.getCurrentPosition();
                videoView.pause();
            }
        } else {
            if (wasPlaying) {
                videoView.seekTo(resumePosition);
                videoView.start();
            }
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        // The player is suspended only when it is playing.
        if (videoView.isPlaying())
            videoView.suspend();
        if (mediaController.isFullScreen())
            mediaController.exitFullScreen();
        super.onDetachedFromWindow();
    }

    @Override
    public final void setLayoutParams(ViewGroup.LayoutParams params) {
        // This keeps a reference to the same params object that moveTo and the full-screen
        // listener change in place. Any params that are not FrameLayout.LayoutParams throw
        // ClassCastException here. Dragging or full screen before params are set would use a null
        // field.
        layoutParams = (LayoutParams) params;
        super.setLayoutParams(params);
    }
    /**
     * -2 marks that no orientation has been saved yet, so leaving full screen without first
     * entering it leaves the orientation alone.
     */
    private int savedOrientation = -2;
    private int savedWidth = -1;
    private int savedHeight = -1;
    private int savedLeftMargin = -1;
    private int savedTopMargin = -1;
    private DLMediaController.OnFullScreenChangeListener fullScreenListener = new DLMediaController.OnFullScreenChangeListener() {
        @Override
        public void onFullScreenChanged(boolean isFullScreen) {
            if (isFullScreen) {
                // The current size, margins and orientation are saved before they are overwritten,
                // so leaving full screen can put the overlay back exactly.
                savedOrientation = activity.getRequestedOrientation();

                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

                savedWidth = layoutParams.width;
                savedHeight = layoutParams.height;
                savedLeftMargin = layoutParams.leftMargin;
                savedTopMargin = layoutParams.topMargin;
                // The parent's full size, so the view fills the screen once it has turned.
                layoutParams.width = LayoutParams.MATCH_PARENT;
                layoutParams.height = LayoutParams.MATCH_PARENT;
                layoutParams.topMargin = 0;
                layoutParams.leftMargin = 0;
                setLayoutParams(layoutParams);
                // The move is posted 200 ms later rather than run now, so the clamp in moveTo
                // reads the width and height from a later layout pass. It also resets relativeX
                // and relativeY to 0.
                videoView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moveTo(0, 0);
                    }
                }, 200);
            } else {
                if (savedOrientation != -2) {
                    activity.setRequestedOrientation(savedOrientation);
                }
                layoutParams.width = savedWidth;
                layoutParams.height = savedHeight;
                layoutParams.topMargin = savedTopMargin;
                layoutParams.leftMargin = savedLeftMargin;
                setLayoutParams(layoutParams);
                videoView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Moving to the saved margins through moveTo clamps them to the current
                        // visible frame and stores a new relative position. For example, a saved
                        // left margin of 700 with the view 400 wide in a 1080-wide frame becomes
                        // 680.
                        moveTo(savedLeftMargin, savedTopMargin);
                    }
                }, 200);
            }
        }
    };

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            event.getAction();
            if (gestureDetector != null) {
                return gestureDetector.onTouchEvent(event);
            }
            return false;
        }
    };
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        private float downX, downY;

        @Override
        public boolean onDown(MotionEvent e) {
            // This stores where the finger sits inside the view in raw screen coordinates. For
            // example, a raw x of 500 with a left margin of 300 gives 200. Returning true keeps
            // the detector delivering the scroll events that follow.
            downX = e.getRawX() - layoutParams.leftMargin;
            downY = e.getRawY() - layoutParams.topMargin;
            return true; // important!
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {

            float rawX = e2.getRawX();
            float rawY = e2.getRawY();

            // The new margin keeps the same finger offset. Using the example above, a raw x of 650
            // gives a left margin of 450 before clamping.
            moveTo(rawX - downX, rawY - downY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings are consumed without moving, so the view stops where the last scroll left it.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            toggleController();
            return true;
        }
    };

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(
                ResourceIds.Layout.float_video, this);
        coverView = findViewById(ResourceIds.Id.float_video_cover);
        videoView = (VideoView) findViewById(ResourceIds.Id.float_video_view);
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(getContext(), "无法播放该视频", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.i(TAG, "onprepared");
                if (resumePosition > 0) {
                    videoView.seekTo(resumePosition);
                }
                videoView.start();
                videoView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoView.setVisibility(VISIBLE);
                        coverView.setVisibility(GONE);
                    }
                }, 1000);
                mediaController.show(3000);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.i(TAG, "onCompletion");
                resumePosition = 0;
            }
        });
        if (Build.VERSION.SDK_INT >= 17)
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    Log.i(TAG, "onInfo, what = " + what);
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        videoView.setVisibility(VISIBLE);
                        coverView.setVisibility(GONE);
                        mediaController.show(3000);
                        return true;
                    }
                    return false;
                }
            });
        mediaController = new DLMediaController(getContext());
        mediaController.setVideoView(videoView);
        mediaController.setAnchorView(this);

        mediaController.setOnFullScreenChangeListener(fullScreenListener);
        gestureDetector = new GestureDetectorCompat(getContext(), gestureListener);
        setOnTouchListener(touchListener);
        videoView.setZOrderMediaOverlay(true);
    }

    /**
     * Negative values go to 0. The visible frame, shrunk by the view's size, gives the largest
     * margins that keep the view on screen. For example, with frame (0,50,1080,1920) and a 400x300
     * view, right becomes 680 and bottom 1620, so (900,100) becomes (680,100). The relative
     * position uses the size returned by getRealScreenSize: 680/1080 is about 0.63.
     */
    private void moveTo(float rawX, float rawY) {
        Point screen = Util.getRealScreenSize(getContext());
        int screenWidth = screen.x;
        int screenHeight = screen.y;
        if (rawX < 0) {
            rawX = 0;
        }
        if (rawY < 0) {
            rawY = 0;
        }
        Rect frame = getVisibleFrame();
        frame.right -= getWidth();
        frame.bottom -= getHeight();
        if (!frame.contains((int) rawX, (int) rawY)) {
            rawX = Math.min(rawX, frame.right);
            rawY = Math.min(rawY, frame.bottom);
        }
        layoutParams.leftMargin = (int) rawX;
        layoutParams.topMargin = (int) rawY;
        setLayoutParams(layoutParams);
        relativeX = rawX * 1.0f / screenWidth;
        relativeY = rawY * 1.0f / screenHeight;
    }

    /**
     * 获取控制浮层点击拖动范围的矩形
     *
     * @return 控制浮层点击拖动范围的矩形
     */
    private Rect getVisibleFrame() {
        // The frame is the window area not covered by system decorations such as the status bar,
        // in screen coordinates. It is looked up from the stored activity first, then from the
        // context if that is an Activity, and otherwise from the root view.
        Rect frame = new Rect();
        if (activity != null) {
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        } else if (getContext() instanceof Activity) {
            ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        } else {
            getRootView().getWindowVisibleDisplayFrame(frame);
        }
        return frame;
    }

    private PointF clampToScreen(float x, float y) {
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        Rect frame = getVisibleFrame();
        frame.right -= getWidth();
        frame.bottom -= getHeight();
        if (!frame.contains((int) x, (int) y)) {
            x = Math.min(x, frame.right);
            y = Math.min(y, frame.bottom);
        }
        return new PointF(x, y);
    }


    private void toggleController() {
        if (mediaController.isShowing()) {
            mediaController.hide();
        } else {
            mediaController.show();
        }
    }

    @Override
    protected final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Full screen stays at the corner and fills the parent whatever way the screen turns.
        if (mediaController.isFullScreen()) return;
        Point screen = Util.getRealScreenSize(getContext());
        int screenWidth = screen.x;
        int screenHeight = screen.y;
        final int x;
        final int y;
        // The stored fraction is scaled to the new screen size. For example, 0.63 of a new 1920
        // width gives about 1209, and moveTo then clamps that to the new frame.
        if (relativeX >= 0 && relativeY >= 0) {
            x = (int) (screenWidth * relativeX);
            y = (int) (screenHeight * relativeY);
        } else {
            // If the view has never been moved, it is centred. For example, on a 1080x1920 screen
            // with a 400x300 view, it goes to (340,810).
            x = (screenWidth - getWidth()) / 2;
            y = (screenHeight - getHeight()) / 2;
        }
        moveTo(x, y);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on key down so that the action runs once, on key up.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In full screen, back only leaves full screen and is consumed. Otherwise the overlay
            // is closed and the event still goes on to super.
            if (mediaController.isFullScreen()) {
                mediaController.exitFullScreen();
                return true;
            } else {
                FloatVideoHelper.close(activity);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

}
