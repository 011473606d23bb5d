/*
 * Forwards taps on the gift image to the GiftView's click listener, passing the view itself; does
 * nothing when no listener is set.
 */
package com.dorrevik.widget.signprogress;

import android.view.View;

final class ImageClickListener implements View.OnClickListener {

    private final GiftView gift;

    ImageClickListener(GiftView gift) {
        this.gift = gift;
    }

    @Override
    public void onClick(View v) {
        if (gift.clickListener != null) {
            gift.clickListener.onGiftClick(gift);
        }
    }
}
