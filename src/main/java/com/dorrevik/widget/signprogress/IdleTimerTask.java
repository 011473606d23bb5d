/*
 * Runs on the Timer thread on each tick; while the bound gift stays clickable, it asks GiftView to
 * play its idle animation.
 */
package com.dorrevik.widget.signprogress;

import java.util.TimerTask;

final class IdleTimerTask extends TimerTask {

    private final GiftView gift;

    IdleTimerTask(GiftView gift) {
        this.gift = gift;
    }

    @Override
    public void run() {
        if (!gift.giftItem.clickable) return;
        // 显示空闲状态动画
        gift.startIdleAnimation();
    }
}
