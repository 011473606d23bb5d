/*
 * Result panel for a lottery draw, inflated from a layout that holds five alternative panels:
 * success, fail, empty, error and retry. showState takes one of the STATE_ constants, shows that
 * one panel and hides the other four; for the error state it also fills in the message text.
 * setPrize fills in the prize picture and name, and five setters attach click handlers to the
 * layout's buttons.
 */
package com.dorrevik.widget;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dorrevik.util.image.ImageLoader;
import com.dorrevik.util.ResourceIds;

/**
 * 抽奖的结果视图
 */
public class LotteryResult extends FrameLayout {

    /**
     * 显示成功的 {@link #showState(int, String)} 在对应的 state 位设置, 下同.
     */
    public static final int STATE_SUCCESS = 0x2711;
    /**
     * 显示 未中奖
     */
    public static final int STATE_FAIL = 0x2712;
    /**
     * 显示 已领完
     */
    public static final int STATE_EMPTY = 0x2713;
    /**
     * 显示 出现错误, 错误信息在 errorMsg 中
     */
    public static final int STATE_ERROR = 0x2714;
    /**
     * 显示 再来一次
     */
    public static final int STATE_RETRY = 0x2715;

    /**
     * Panel views looked up once in bindViews and switched by showState; the layout has to contain
     * all five.
     */
    private View failView;
    private View successView;
    private TextView firstButton;
    private TextView secondButton;
    private TextView thirdButton;
    private TextView fourthButton;
    private TextView fifthButton;
    /**
     * 标题文字
     */
    private TextView titleText;
    /**
     * Filled by setPrize through ImageLoader.
     */
    private NetworkImageView prizeImage;
    private TextView prizeName;

    private View emptyView;
    private View errorView;
    /**
     * 用于显示提示的 TextView
     */
    private TextView errorMessage;
    /**
     * 显示 再来一次
     */
    private View retryView;

    private LotteryResult(Context context) {
        this(context, null);
    }

    public LotteryResult(Context context, AttributeSet attrs) {
        // Passes -1 to the three-argument constructor, which hands it to FrameLayout as defStyle.
        this(context, attrs, -1);
    }

    public LotteryResult(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflated into this view itself, so bindViews can find the layout's views by id.
        LayoutInflater.from(context).inflate(ResourceIds.Layout.lotteryResult, this);
        bindViews();
    }

    private void bindViews() {
        failView = findViewById(ResourceIds.Id.lotteryFailView);
        successView = findViewById(ResourceIds.Id.lotterySuccessView);

        titleText = (TextView) findViewById(ResourceIds.Id.lotteryTitleText);
        // The title string resource is parsed as HTML, so markup in it shows as styled text.
        titleText.setText(Html.fromHtml(getResources().getString(ResourceIds.StringRes.lotteryResultTitle)));

        emptyView = findViewById(ResourceIds.Id.lotteryEmptyView);

        errorView = findViewById(ResourceIds.Id.lotteryErrorView);
        retryView = findViewById(ResourceIds.Id.lotteryRetryView);

        firstButton = (TextView) findViewById(ResourceIds.Id.lotteryFirstButton);
        thirdButton = (TextView) findViewById(ResourceIds.Id.lotteryThirdButton);
        prizeImage = (NetworkImageView) findViewById(ResourceIds.Id.lotteryPrizeImage);
        secondButton = (TextView) findViewById(ResourceIds.Id.lotterySecondButton);
        prizeName = (TextView) findViewById(ResourceIds.Id.lotteryPrizeName);
        fourthButton = (TextView) findViewById(ResourceIds.Id.lotteryFourthButton);
        errorMessage = (TextView) findViewById(ResourceIds.Id.lotteryErrorMessage);
        fifthButton = (TextView) findViewById(ResourceIds.Id.lotteryFifthButton);
    }

    /**
     * 设置显示的视图
     *
     * @param state {@link #STATE_FAIL} or {@link #STATE_SUCCESS} or {@link #STATE_EMPTY} or {@link #STATE_ERROR} or {@link #STATE_RETRY}
     * @param errorMsg 只有当 state 为 错误时 才有用, 显示提示文字
     */
    public final void showState(int state, String errorMsg) {
        // A value that matches no STATE_ constant changes nothing, and the current panel stays
        // visible.
        switch (state) {
            case STATE_SUCCESS:
                successView.setVisibility(VISIBLE);
                failView.setVisibility(GONE);
                emptyView.setVisibility(GONE);
                errorView.setVisibility(GONE);
                retryView.setVisibility(GONE);
                break;
            case STATE_FAIL:
                failView.setVisibility(VISIBLE);
                successView.setVisibility(GONE);
                emptyView.setVisibility(GONE);
                errorView.setVisibility(GONE);
                retryView.setVisibility(GONE);
                break;
            case STATE_EMPTY:
                emptyView.setVisibility(VISIBLE);
                failView.setVisibility(GONE);
                successView.setVisibility(GONE);
                errorView.setVisibility(GONE);
                retryView.setVisibility(GONE);
                break;
            case STATE_ERROR:
                errorView.setVisibility(VISIBLE);
                failView.setVisibility(GONE);
                successView.setVisibility(GONE);
                emptyView.setVisibility(GONE);
                // Only this case reads errorMsg; every other state ignores it.
                setErrorMessage(errorMsg);
                retryView.setVisibility(GONE);
                break;
            // Retry also hides the error panel; an earlier message stays in its TextView but is
            // not shown.
            case STATE_RETRY:
                errorView.setVisibility(GONE);
                failView.setVisibility(GONE);
                successView.setVisibility(GONE);
                emptyView.setVisibility(GONE);
                retryView.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * A null or empty message falls back to the default error string resource.
     */
    private void setErrorMessage(String msg) {
        if (TextUtils.isEmpty(msg))
            errorMessage.setText(getResources().getString(ResourceIds.StringRes.lotteryDefaultError));
        else
            errorMessage.setText(msg);
    }

    /**
     * 设置奖品的图片地址和名称
     *
     * @param imageUrl 奖品的图片地址
     * @param name 奖品名称
     */
    public final void setPrize(String imageUrl, String name) {
        // The image request goes to ImageLoader with a default drawable and a false flag, while
        // the name is set at once.
        ImageLoader.loadImage(getContext(), prizeImage, imageUrl, ResourceIds.Drawable2.lotteryPrizeDefault, false);
        prizeName.setText(name);
    }

    /**
     * 设置第一个Button点击事件
     */
    public final void setFirstButtonClickListener(OnClickListener onClickListener) {
        // Each button setter replaces whatever listener the button had before.
        firstButton.setOnClickListener(onClickListener);
    }

    /**
     * 设置第二个Button点击事件
     */
    public final void setSecondButtonClickListener(OnClickListener onClickListener) {
        secondButton.setOnClickListener(onClickListener);
    }

    /**
     * 设置第三个Button点击事件
     */
    public final void setThirdButtonClickListener(OnClickListener onClickListener) {
        thirdButton.setOnClickListener(onClickListener);
    }

    /**
     * 设置第四个Button点击事件
     */
    public final void setFourthButtonClickListener(OnClickListener onClickListener) {
        fourthButton.setOnClickListener(onClickListener);
    }

    /**
     * 设置第五个Button点击事件
     */
    public final void setFifthButtonClickListener(OnClickListener onClickListener) {
        fifthButton.setOnClickListener(onClickListener);
    }

}
