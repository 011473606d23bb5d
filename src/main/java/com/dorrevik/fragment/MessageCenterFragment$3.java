package com.dorrevik.fragment;

import android.view.View;

import com.dorrevik.data.to.MessageTO;
import com.dorrevik.widget.media.MediaLauncher;

/**
 * Opens the message's voice media with MediaLauncher when clicked.
 */
final class MessageCenterFragment$3 implements View.OnClickListener {
	final MessageCenterFragment fragment;
	final MessageTO message;
	
	MessageCenterFragment$3(MessageCenterFragment fragment, MessageTO message) {
		this.fragment = fragment;
		this.message = message;
	}
	
	@Override
	public void onClick(View v) {
		MediaLauncher.open(fragment.getActivity(), message.getVoiceUrl(), message.getTitle(), message.getMessageId());
	}
}
