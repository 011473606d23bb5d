package com.dorrevik.util;

import android.media.MediaPlayer;

/**
 * Plays one voice file at a time.
 */
public final class AudioPlayerUtil {

    public interface PlaybackListener {
        void onCompletion();
    }

    public interface OnPlayCompleteListener {
        void onPlayComplete();
    }

    private static MediaPlayer player;
    private static String playingPath;

    public static void play(String path, final PlaybackListener listener) {
        start(path, new Runnable() {
            @Override
            public void run() {
                listener.onCompletion();
            }
        });
    }

    public static void play(String path, final OnPlayCompleteListener listener) {
        start(path, new Runnable() {
            @Override
            public void run() {
                listener.onPlayComplete();
            }
        });
    }

    /** Stops what plays and plays the file; the runnable runs when it has played to its end. */
    private static void start(String path, final Runnable onDone) {
        stop();
        if (player == null) {
            player = new MediaPlayer();
        }
        try {
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playingPath = null;
                    onDone.run();
                }
            });
            player.prepare();
            player.start();
            playingPath = path;
        } catch (Exception e) {
            e.printStackTrace();
            player.reset();
        }
    }

    /** Whether the file plays now. */
    public static boolean isPlaying(String path) {
        return path != null && path.equals(playingPath);
    }

    public static void stop() {
        if (player != null) {
            player.reset();
        }
        playingPath = null;
    }

    public static void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        playingPath = null;
    }
}
