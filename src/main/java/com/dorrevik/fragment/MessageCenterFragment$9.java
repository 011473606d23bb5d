package com.dorrevik.fragment;

import android.widget.ListView;

import com.dorrevik.widget.pulltorefresh.PullToRefreshBase;

/**
 * Pulling down reloads from page 1, which replaces the paged position.
 */
final class MessageCenterFragment$9 implements PullToRefreshBase.OnRefreshListener<ListView> {
	final MessageCenterFragment fragment;
	
	MessageCenterFragment$9(MessageCenterFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		fragment.loadPage(1);
	}
}
