package com.dorrevik.fragment;

import android.view.View;

/**
 * Back button: saves the read time before leaving, so it is recorded even without a listener.
 */
final class MessageCenterFragment$7 implements View.OnClickListener {
	final MessageCenterFragment fragment;
	
	MessageCenterFragment$7(MessageCenterFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) {
		fragment.saveReadTime();
		if (fragment.listener != null) {
			fragment.listener.onBack();
		}
	}
}
