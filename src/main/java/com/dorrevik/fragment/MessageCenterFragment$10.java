package com.dorrevik.fragment;

import android.widget.AbsListView;

final class MessageCenterFragment$10 implements AbsListView.OnScrollListener {
	final MessageCenterFragment fragment;
	
	MessageCenterFragment$10(MessageCenterFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Skipped at the very top so a short list that fits on screen does not trigger paging.
		if (firstVisibleItem == 0) {
			return;
		}
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			int count = fragment.isSystemType() ? fragment.systemMessageList.size() : fragment.announcementList.size();
			// Only loads more once at least 20 items are held; fewer suggests the first page was
			// not full. A page still in flight is not asked for again.
			if (count >= 20 && fragment.pageIndex == fragment.loadedPage) {
				fragment.pageIndex = fragment.loadedPage + 1;
				fragment.loadPage(fragment.pageIndex);
			}
		}
	}
}
