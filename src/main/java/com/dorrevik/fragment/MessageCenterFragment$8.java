package com.dorrevik.fragment;

import android.view.View;

/**
 * Header icon: scrolls the list back to its first message.
 */
final class MessageCenterFragment$8 implements View.OnClickListener {
	final MessageCenterFragment fragment;

	MessageCenterFragment$8(MessageCenterFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.scrollToTop();
	}
}
