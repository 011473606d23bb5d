package com.dorrevik.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrevik.util.ResourceIds;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * ProgressBar that can also show its progress as percentage text.<br/>
 * The text is shown in a sibling {@link TextView} whose id is given by a styled attribute.
 * <p>
 * {@link #setProgressAndText(int)} sets both progress and text, while {@link #setProgress(int)}
 * only sets the visual progress, regardless of progress text.
 * </p>
 */
public class GiftProgressBar extends ProgressBar {

    /**
     * Created only when a progressText id is given; setProgressAndText uses it only once
     * progressText is bound, which also needs that id.
     */
    private DecimalFormat percentFormat;
    private TextView progressText;
    private int progressTextId;

    public GiftProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public GiftProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{
                ResourceIds.Attr.progressText,
        });
        // -1 marks "no progressText attribute"; the text is then never bound and only the bar is
        // drawn.
        progressTextId = array.getResourceId(0, -1);
        if (-1 != progressTextId) {
            percentFormat = (DecimalFormat) NumberFormat.getInstance();
            // Formats a fraction as a percent with up to two decimals, e.g. 37 / 200 = 0.185 gives
            // "18.5%".
            percentFormat.applyPattern("##.##%");
        }
        array.recycle();
    }

    /**
     * Set progress of this view and bind progress text if required.
     *
     * @param progress - The new progress, between 0 and {@link #setMax(int)}.
     */
    public final void setProgressAndText(int progress) {
        // Looks up the sibling TextView lazily, since siblings may not exist until the view is
        // attached to a parent; a failed lookup is retried on the next call.
        setProgress(progress);
        // bind progress text first called
        if (null == progressText && -1 != progressTextId && null != getParent()) {
            View tip = ((ViewGroup) getParent()).findViewById(progressTextId);
            if (null != tip) {
                progressText = (TextView) tip;
            }
        }
        if(null != progressText) {
            int max = getMax();
            // With max 0 the float division gives NaN or infinity rather than throwing.
            progressText.setText(percentFormat.format((float) progress / max));
        }
    }

    /**
     * Set progress as the percentage of <code>max - newProgress</code> out of <code>max</code>.<br/>
     * If <code>max</code> is 0, progress is 0. A non-zero remainder gives at least 1.
     *
     * @param max total count
     * @param newProgress count subtracted from max
     */
    private void setProgressFromCounts(int max, int newProgress) {
        // e.g. max 200, newProgress 199: remainder 1 gives 0.5 and truncates to 0, so it is raised
        // to 1 to show some progress.
        int progress = 0;
        if (0 != max) {
            newProgress = max - newProgress;
            progress = (int) (newProgress * 100.0f / max);
            if (0 == progress && 0 != newProgress) {
                progress = 1;
            }
        }
        setProgressAndText(progress);
    }

}
