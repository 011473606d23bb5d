/*
 * Runs a lottery spin around the eight outer cells of a 3x3 grid, moving one highlight clockwise
 * from top-left to middle-left and back. startGame starts a worker thread that sleeps for
 * nextDelay and then posts each step to the UI thread. The delay shrinks toward MIN_INTERVAL, and
 * after setStopIndex it grows back to MAX_INTERVAL until the highlight lands on the chosen cell.
 * The worker then blinks that cell and posts onFinished. Separately, a blinker thread swaps two
 * images every 500 ms while the view is attached.
 */
package com.dorrevik.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorrevik.util.ResourceIds;

import java.util.ArrayList;
import java.util.List;

/**
 * 九方格组合; 每个格子都有一张图片, 此View需与{@link com.dorrevik.widget.LotteryNineItemView}一起使用
 */
public class LotteryNineSquared extends FrameLayout {

    /**
     * Step delays in milliseconds; nextDelay keeps delay in this range and moves it 2 ms per step.
     */
    private static final int MIN_INTERVAL = 30;
    private static final int MAX_INTERVAL = 150;

    private final long baseDelay = 500; // ms

    private List<LotteryNineItemView> itemList;

    /**
     * Cells in ring order: index 0 is top-left, then clockwise to 7, middle-left. currentIndex and
     * stopIndex index into this array.
     */
    private Highlightable[] highlightItems;

    private boolean running = false;
    private int stopIndex = 0;
    /**
     * Starts at 1 (top-middle), matching reset.
     */
    private int currentIndex = 1;

    /**
     * Counted by nextDelay; the speed-up begins only when it reaches the ring length of 8.
     */
    private int tickCount  = 0;
    /**
     * Set by setStopIndex and cleared by startGame.
     */
    private boolean slowingDown = false;
    //延时(ms)
    private int delay = MAX_INTERVAL;

    private LotteryNineItemView itemTopMiddle;
    private LotteryNineItemView itemTopRight;
    private LotteryNineItemView itemMiddleRight;
    private LotteryNineItemView itemBottomRight;
    private LotteryNineItemView itemBottomMiddle;
    private LotteryNineItemView itemBottomLeft;
    private LotteryNineItemView itemMiddleLeft;
    private LotteryNineItemView itemTopLeft;

    private OnFinishListener listener;

    private LotteryNineSquared(Context context) {
        this(context, null);
    }

    public LotteryNineSquared(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LotteryNineSquared(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        highlightItems = new Highlightable[8];
        itemList = new ArrayList<LotteryNineItemView>();
        inflate(context, ResourceIds.Layout.lotteryNineSquared, this);
        bindViews();
    }

    ImageView topImage;
    ImageView bottomImage;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // The thread stops only after attached is false, or a newer thread has started, and its
        // current sleep ends, so up to one more swap may be posted.
        blinker = new Thread() {
            @Override public void run() {
                // Each pass sleeps 500 ms, so the two images alternate twice a second.
                while (attached && blinker == this) {
                    sleepBriefly();
                    // alternate the two images
                    post(new Runnable() {
                        @Override public void run() {
                            if (topImage.getVisibility() == View.VISIBLE) {
                                topImage.setVisibility(View.INVISIBLE);
                                bottomImage.setVisibility(View.VISIBLE);
                            } else {
                                topImage.setVisibility(View.VISIBLE);
                                bottomImage.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }
            }
        };
        blinker.start();
    }
    /**
     * Written on the UI thread and read by the blinker loop; onDetachedFromWindow clears it to end
     * that loop.
     */
    boolean attached = false;
    /**
     * volatile, so a running thread sees that it has been replaced and leaves its loop.
     */
    volatile Thread blinker;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    // 绑定各个格子的视图
    private void bindViews() {
        topImage = ((ImageView) findViewById(ResourceIds.Id.lotteryTopImage));
        bottomImage = ((ImageView) findViewById(ResourceIds.Id.lotteryBottomImage));
        itemTopMiddle = ((LotteryNineItemView) findViewById(ResourceIds.Id.lotteryItemTopMiddle));
        itemTopRight = ((LotteryNineItemView) findViewById(ResourceIds.Id.lotteryItemTopRight));
        itemMiddleRight = ((LotteryNineItemView) findViewById(ResourceIds.Id.lotteryItemMiddleRight));
        itemTopLeft = ((LotteryNineItemView) findViewById(ResourceIds.Id.lotteryItemTopLeft));
        itemBottomRight = ((LotteryNineItemView) findViewById(ResourceIds.Id.lotteryItemBottomRight));
        itemMiddleLeft = ((LotteryNineItemView) findViewById(ResourceIds.Id.lotteryItemMiddleLeft));
        itemBottomLeft = ((LotteryNineItemView) findViewById(ResourceIds.Id.lotteryItemBottomLeft));
        itemBottomMiddle = ((LotteryNineItemView) findViewById(ResourceIds.Id.lotteryItemBottomMiddle));

        itemList.add(itemTopLeft);
        itemList.add(itemTopMiddle);
        itemList.add(itemTopRight);
        itemList.add(itemMiddleRight);
        itemList.add(itemBottomRight);
        itemList.add(itemBottomMiddle);
        itemList.add(itemBottomLeft);
        itemList.add(itemMiddleLeft);

        highlightItems[0] = itemTopLeft;
        highlightItems[1] = itemTopMiddle;
        highlightItems[2] = itemTopRight;
        highlightItems[3] = itemMiddleRight;
        highlightItems[4] = itemBottomRight;
        highlightItems[5] = itemBottomMiddle;
        highlightItems[6] = itemBottomLeft;
        highlightItems[7] = itemMiddleLeft;

        // The initial highlight is top-middle, the same as after reset.
        highlightItems[currentIndex].setHighlighted(true);
    }
    /**
     * Loops while attached is true, with no check on blinker; stopBlinking clears the flag, and
     * the loop ends after its current sleep.
     */
    private void startBlinking() {
        attached = true;
        new Thread() {
            @Override public void run() {
                while (attached) {
                    sleepBriefly();
                    // alternate the two images
                    post(new Runnable() {
                        @Override public void run() {
                            if (topImage.getVisibility() == View.VISIBLE) {
                                topImage.setVisibility(View.INVISIBLE);
                                bottomImage.setVisibility(View.VISIBLE);
                            } else {
                                topImage.setVisibility(View.VISIBLE);
                                bottomImage.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }
            }
        }.start();
    }

    private void stopBlinking() {
        attached = false;
    }
    /**
     * An interrupt only prints the stack trace, and the caller's loop carries on.
     */
    public static void sleepBriefly() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 游戏是否正在进行
     *
     * @return true: game is running; false: game has been stopped of haven't been started.
     */
    public final boolean isRunning() {
        return running;
    }
    /**
     * Only clears the flag: the worker leaves its loop after its current sleep, still runs the
     * closing blink and posts onFinished.
     */
    public final void stopGame() {
        running = false;
    }
    /**
     * Resets speed and position, then starts a new worker thread on each call; stopIndex is zeroed
     * here by reset.
     */
    public final void startGame() {
        running = true;
        slowingDown = false;
        delay = MAX_INTERVAL;
        tickCount = 0;
        reset();
        new Thread(new Runnable() {
            @Override public void run() {
                while (running) {
                    try {
                        Thread.sleep(nextDelay());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Checked again after the sleep, so a stop during it posts no extra step.
                    if (!running) break;
                    LotteryNineSquared.this.post(new Runnable() {
                        @Override public void run() {
                            // A step posted before the stop step ran does nothing.
                            if (!running) return;
                            int lastIndex = currentIndex ++;

                            // Wraps 7 back to 0, so the highlight keeps circling.
                            if (currentIndex >= highlightItems.length)
                                currentIndex = 0;

                            highlightItems[lastIndex].setHighlighted(false);
                            highlightItems[currentIndex].setHighlighted(true);
                            // Stops only once slowing has brought delay back to MAX_INTERVAL and
                            // the highlight sits on stopIndex. With no listener set, the spin
                            // keeps circling until stopGame. Example: setStopIndex at delay 30
                            // needs about 60 steps to climb to 150, then up to 8 more steps to
                            // reach the index.
                            if (slowingDown && delay == MAX_INTERVAL &&
                                    stopIndex == currentIndex && null != listener) {
                                running = false;
                            }
                        }
                    });
                }
                // Five passes set highlighted to true, false, true, false, true, 200 ms apart, so
                // the final cell blinks for about a second and ends lit.
                for (int i=0; i < 5; i++) {
                    final boolean highlighted = 0 == i % 2 ? true : false;
                    post(new Runnable() {
                        @Override public void run() {
                            highlightItems[currentIndex].setHighlighted(highlighted);
                        }
                    });
                    try {
                        // for-loop will produce the required delay.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Posted after the blink runnables, so the listener runs once the final cell is
                // lit.
                post(new Runnable() {
                    @Override public void run() {
                        // Reached after stopGame() too, which may come with no listener set.
                        if (null != listener) listener.onFinished();
                    }
                });
            }
        }).start();
    }
    /**
     * 减速, 在{@link #startGame()}后设置停止的索引
     *
     * @param stopIndex 要停在的item的索引
     */
    public final void setStopIndex(int stopIndex) {
        // startGame clears slowingDown, and its reset sets stopIndex to 0, so a call made before
        // startGame is lost.
        this.stopIndex = stopIndex;
        slowingDown = true;
    }

    /**
     * Called on the worker thread once per step. Example: starting at 150, ticks 1 to 7 leave it
     * unchanged because tickCount / 8 is 0; tick 8 gives 148, and tick 67 reaches 30. While
     * slowing, it climbs 2 per tick back to 150.
     */
    private long nextDelay() {
        tickCount ++;
        if (slowingDown) {
            delay += 2;
            if (delay > MAX_INTERVAL)
                delay = MAX_INTERVAL;
        } else {
            if (tickCount / highlightItems.length > 0) {
                delay -= 2;
            }
            if (delay < MIN_INTERVAL) {
                delay = MIN_INTERVAL;
            }
        }
        return delay;
    }

    /**
     * 向各个格子按顺序设置图片
     * @param images 格子图片
     */
    public final void setItemImages(List<Bitmap> images) {
        // Needs at least 8 bitmaps. List positions 0 to 7 go to top-middle, top-right,
        // middle-right, top-left, bottom-right, middle-left, bottom-left and bottom-middle, which
        // is not the ring order of highlightItems.
        itemTopLeft.setImage(images.get(3));
        itemTopMiddle.setImage(images.get(0));
        itemTopRight.setImage(images.get(1));
        itemMiddleRight.setImage(images.get(2));
        itemBottomRight.setImage(images.get(4));
        itemBottomMiddle.setImage(images.get(7));
        itemBottomLeft.setImage(images.get(6));
        itemMiddleLeft.setImage(images.get(5));
    }

    /**
     * reset to start position
     */
    public final void reset() {
        // Clears every cell first, so no highlight is left over from a previous game.
        for (int i = 0; i < highlightItems.length; i++)
            highlightItems[i].setHighlighted(false);
        stopIndex = 0;
        currentIndex = 1;
        highlightItems[currentIndex].setHighlighted(true);
    }

    /**
     * Without a listener the spin never stops by itself, only through stopGame.
     */
    public final void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }
    public interface OnFinishListener {
        /**
         * will be called when reach to stop position
         */
        void onFinished();
    }

}
