/*
 * Handles taps on a voice row: it stops the clip when AudioPlayerUtil reports this row's local
 * path as playing, and otherwise has VoiceCache load the clip and plays it. The load callbacks
 * check that the fragment's activity is still alive and then run on the UI thread. Playback starts
 * the row's animation, and its end stops the player, resets the animation to its first frame and
 * refreshes one of the fragment's adapters.
 */
package com.dorrevik.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import com.dorrevik.data.to.MessageTO;
import com.dorrevik.download.DownloadListener;
import com.dorrevik.download.VoiceCache;
import com.dorrevik.download.VoiceInfo;
import com.dorrevik.util.AudioPlayerUtil;
import com.dorrevik.util.Util;

/**
 * The message center's playing-style voice row: a tap plays the message's voice clip, or stops it.
 */
final class VoicePlayClickListener implements View.OnClickListener {
	final MessageCenterFragment fragment;
	final String localPath;
	final AnimationDrawable animation;
	final MessageTO message;
	final VoiceCache voiceCache;

	/**
	 * Holds the fragment for its activity and adapters, the clip's local path, the row's
	 * animation, the message with its voice URL and id, and the cache that fetches the clip.
	 */
	VoicePlayClickListener(MessageCenterFragment fragment, String localPath,
			AnimationDrawable animation,
			MessageTO message,
			VoiceCache voiceCache) {
		this.fragment = fragment;
		this.localPath = localPath;
		this.animation = animation;
		this.message = message;
		this.voiceCache = voiceCache;
	}

	@Override
	public void onClick(View v) {
		// Tapping the clip that is now playing stops it and resets the animation to its first
		// frame.
		if (AudioPlayerUtil.isPlaying(localPath)) {
			AudioPlayerUtil.stop();
			animation.stop();
			animation.selectDrawable(0);
		} else {
			// The VoiceInfo tells the cache where to fetch from, which message it is and where to
			// keep the file.
			VoiceInfo info = new VoiceInfo();
			info.url = message.getVoiceUrl();
			info.messageId = message.getMessageId();
			info.localPath = localPath;
			voiceCache.load(info, new DownloadListener() {
				@Override
				public void onComplete(final String path) {
					// Once the activity is gone or finishing, the loaded clip is not played.
					if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
						return;
					}
					fragment.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AudioPlayerUtil.play(path, new AudioPlayerUtil.PlaybackListener() {
								@Override
								public void onCompletion() {
									AudioPlayerUtil.stop();
									animation.stop();
									animation.selectDrawable(0);
									// Only one adapter is refreshed, announcementAdapter first, so
									// the rows redraw after playback.
									if (fragment.announcementAdapter != null) {
										fragment.announcementAdapter.notifyDataSetChanged();
									} else if (fragment.systemMessageAdapter != null) {
										fragment.systemMessageAdapter.notifyDataSetChanged();
									}
								}
							});
							// The animation starts right after play is called.
							animation.start();
						}
					});
				}

				@Override
				public void onError(final int errorCode) {
					if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
						return;
					}
					fragment.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A failed load only shows a toast; the animation was never started.
							Util.showToast(fragment.getActivity(), "播放公告失败");
						}

					});
				}

				@Override
				public void onProgress(long currentSize, long totalSize) {
				}
			});
		}
	}
}
