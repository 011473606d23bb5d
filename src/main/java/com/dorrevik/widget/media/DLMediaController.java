package com.dorrevik.widget.media;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * The floating player's controls over its video: title, play/pause, full screen, and the warning
 * with a "continue" button shown before playing over mobile data.
 */
public class DLMediaController extends FrameLayout {

    public interface OnFullScreenChangeListener {
        void onFullScreenChanged(boolean isFullScreen);
    }

    private final TextView titleText;
    private final Button playButton;
    private final Button fullScreenButton;
    private final LinearLayout warningPanel;
    private final Button continueButton;
    private VideoView videoView;
    private OnFullScreenChangeListener fullScreenListener;
    private boolean fullScreen;
    private final Runnable hider = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public DLMediaController(Context context) {
        super(context);
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(0x99000000);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        playButton = new Button(context);
        playButton.setText("暂停");
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
                updatePlayButton();
                show();
            }
        });
        titleText = new TextView(context);
        titleText.setTextColor(Color.WHITE);
        titleText.setSingleLine(true);
        fullScreenButton = new Button(context);
        fullScreenButton.setText("全屏");
        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setFullScreen(!fullScreen);
            }
        });
        bar.addView(playButton);
        bar.addView(titleText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(fullScreenButton);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        warningPanel = new LinearLayout(context);
        warningPanel.setOrientation(LinearLayout.VERTICAL);
        warningPanel.setGravity(Gravity.CENTER);
        warningPanel.setBackgroundColor(0xCC000000);
        TextView warning = new TextView(context);
        warning.setTextColor(Color.WHITE);
        warning.setText("当前为移动网络，播放将消耗流量");
        continueButton = new Button(context);
        continueButton.setText("继续播放");
        warningPanel.addView(warning);
        warningPanel.addView(continueButton);
        warningPanel.setVisibility(GONE);
        addView(warningPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoView(VideoView videoView) {
        this.videoView = videoView;
    }

    /** Lays the controls over the anchor, which must be a ViewGroup. */
    public void setAnchorView(View anchor) {
        ((ViewGroup) anchor).addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnFullScreenChangeListener(OnFullScreenChangeListener listener) {
        fullScreenListener = listener;
    }

    /** Shows the controls for the time in ms. */
    public void show(int timeout) {
        updatePlayButton();
        setVisibility(VISIBLE);
        removeCallbacks(hider);
        postDelayed(hider, timeout);
    }

    public void show() {
        show(3000);
    }

    /** Hides the controls; the network warning stays while it is up. */
    public void hide() {
        if (warningPanel.getVisibility() != VISIBLE) {
            setVisibility(GONE);
        }
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void exitFullScreen() {
        if (fullScreen) {
            setFullScreen(false);
        }
    }

    private void setFullScreen(boolean on) {
        fullScreen = on;
        fullScreenButton.setText(on ? "退出全屏" : "全屏");
        if (fullScreenListener != null) {
            fullScreenListener.onFullScreenChanged(on);
        }
    }

    /** The title to show, and the position in ms to start from (0 from the start). */
    public void setVideoInfo(String title, long lastPlayPos) {
        titleText.setText(title);
        if (lastPlayPos > 0) {
            videoView.seekTo((int) lastPlayPos);
        }
    }

    public void setOnContinuePlayListener(OnClickListener listener) {
        continueButton.setOnClickListener(listener);
    }

    public void setNetworkWarningVisible(boolean visible) {
        warningPanel.setVisibility(visible ? VISIBLE : GONE);
    }

    private void updatePlayButton() {
        playButton.setText(videoView != null && videoView.isPlaying() ? "暂停" : "播放");
    }
}
