/*
 * Shows one welfare gift-package card with at most two gift rows, and runs the claim flow for
 * those rows. bindGifts fills the title, count and rows from a WelFareGiftModelTO, keeps the
 * activity and fragment listener that later dialogs and the phone-binding link need, and puts a
 * GiftClickListener on each shown row's button. A tap picks a request type from the gift's current
 * kind, and requestGift posts it through RequestManager. On a granted reply it changes the gift's
 * kind, shows a result dialog and redraws that row through updateGiftState. The gift objects are
 * shared with the listeners, so the kind set after a reply decides what the same button does next,
 * and dialog holds the last dialog so copy and bind buttons can close it.
 */
package com.dorrevik.widget.welfare;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevik.data.SdkUrlBuilder;
import com.dorrevik.data.request.JsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.PackageTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.data.to.WelFareGiftModelTO;
import com.dorrevik.data.to.WelFareGiftTO;
import com.dorrevik.data.to.WelFareGiftTO.GiftKindCode;
import com.dorrevik.data.to.WelFareGiftTO.GiftTypeCode;
import com.dorrevik.dialog.ContentDialog;
import com.dorrevik.fragment.FragmentListener;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;
import com.dorrevik.widget.GiftProgressBar;

import java.math.BigDecimal;

/**
 * 福利中的礼包条目view
 */
public class WelFarePackageView extends LinearLayout {

    /**
     * Kept from the constructor and used after binding for requests, toasts and the clipboard.
     */
    private Context context;
    private LinearLayout giftContainer;
    private TextView titleView;
    private TextView countView;
    private TextView firstGiftName;
    private TextView secondGiftName;
    private TextView firstGiftStatus;
    private TextView secondGiftStatus;
    private LinearLayout headerLayout;
    private LinearLayout secondGiftLayout;
    private LinearLayout firstGiftProgressLayout;
    private LinearLayout secondGiftProgressLayout;
    private TextView firstGiftPercent;
    private TextView secondGiftPercent;
    private GiftProgressBar firstGiftProgressBar;
    private GiftProgressBar secondGiftProgressBar;
    private TextView firstGiftDesc;
    private TextView secondGiftDesc;
    private TextView firstGiftUsage;
    private TextView secondGiftUsage;
    private TextView firstGiftButton;
    private TextView secondGiftButton;
    private TextView tipView;
    private ImageView emptyImage;
    /**
     * Set by bindGifts only when there are gifts to show. showResultDialog reads activity and the
     * bind-phone button reads fragmentListener; the gift button listeners are installed in the
     * same call, so both fields are set before any gift button can be tapped.
     */
    FragmentListener fragmentListener;
    Activity activity;
    private static final String BIND_URL = "https://passport.example/security/phone/goBind.html";
    /**
     * Last dialog opened by showResultDialog, which CopyClickListener and the bind-phone button
     * dismiss; null until a first result dialog is shown.
     */
    Dialog dialog;

    /**
     * Inflates the card layout into this view and caches its children. The other two constructors
     * pass through here, so findViews always runs before any bind.
     */
    public WelFarePackageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(context).inflate(ResourceIds.Layout.welfare_package_view, this);
        findViews();
    }

    public WelFarePackageView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public WelFarePackageView(Context context) {
        this(context, null);
    }


    /**
     * Looks up each child once. The layout must contain every id used here with the matching
     * widget class, or the casts fail while the view is being built.
     */
    private void findViews() {
        titleView = (TextView) findViewById(ResourceIds.Id.welfare_package_title);
        countView = (TextView) findViewById(ResourceIds.Id.welfare_package_count);
        firstGiftName= (TextView) findViewById(ResourceIds.Id.welfare_gift_name_first);
        secondGiftName = (TextView) findViewById(ResourceIds.Id.welfare_gift_name_second);
        firstGiftStatus = (TextView) findViewById(ResourceIds.Id.welfare_gift_status_first);
        secondGiftStatus= (TextView) findViewById(ResourceIds.Id.welfare_gift_status_second);
        headerLayout = (LinearLayout) findViewById(ResourceIds.Id.welfare_package_header);
        secondGiftLayout = (LinearLayout) findViewById(ResourceIds.Id.welfare_gift_layout_second);
        firstGiftProgressLayout= (LinearLayout) findViewById(ResourceIds.Id.welfare_gift_progress_layout_first);
        secondGiftProgressLayout = (LinearLayout) findViewById(ResourceIds.Id.welfare_gift_progress_layout_second);
        firstGiftPercent = (TextView) findViewById(ResourceIds.Id.welfare_gift_percent_first);
        secondGiftPercent = (TextView) findViewById(ResourceIds.Id.welfare_gift_percent_second);
        firstGiftProgressBar = (GiftProgressBar) findViewById(ResourceIds.Id.welfare_gift_progress_bar_first);
        secondGiftProgressBar = (GiftProgressBar) findViewById(ResourceIds.Id.welfare_gift_progress_bar_second);
        firstGiftDesc = (TextView) findViewById(ResourceIds.Id.welfare_gift_desc_first);
        secondGiftDesc= (TextView) findViewById(ResourceIds.Id.welfare_gift_desc_second);
        firstGiftUsage = (TextView) findViewById(ResourceIds.Id.welfare_gift_usage_first);
        secondGiftUsage = (TextView) findViewById(ResourceIds.Id.welfare_gift_usage_second);
        firstGiftButton = (TextView) findViewById(ResourceIds.Id.welfare_gift_button_first);
        secondGiftButton = (TextView) findViewById(ResourceIds.Id.welfare_gift_button_second);
        tipView = (TextView) findViewById(ResourceIds.Id.welfare_package_tip);
        emptyImage = (ImageView) findViewById(ResourceIds.Id.welfare_package_empty_image);
        giftContainer = (LinearLayout) findViewById(ResourceIds.Id.welfare_gift_container);
    }

    /**
     * 礼包绑定
     */
    public final void bindGifts(Activity activity, FragmentListener fragmentListener, WelFareGiftModelTO packageModel) {
        // showType 1 keeps the card on screen with its tip even when there are no gifts, showing
        // the empty image and hiding the count and gift list. Any other showType hides the whole
        // card when there is nothing to list.
        if(packageModel.getShowType()==1){
            tipView.setVisibility(View.VISIBLE);
            if (packageModel.getGifts() == null||packageModel.getGifts().size()==0){
                emptyImage.setVisibility(VISIBLE);
                countView.setVisibility(GONE);
                giftContainer.setVisibility(GONE);
                return;
            }
            emptyImage.setVisibility(GONE);
            giftContainer.setVisibility(VISIBLE);
        }else{
            tipView.setVisibility(View.GONE);
            if (packageModel.getGifts() == null||packageModel.getGifts().size()==0){
                // This setVisibility acts on the whole card, not on one of its children.
                setVisibility(GONE);
                return;
            }
            emptyImage.setVisibility(GONE);
            giftContainer.setVisibility(VISIBLE);
        }

        // Stored only after the empty checks, so an empty model leaves any earlier activity and
        // listener in place.
        this.activity = activity;
        this.fragmentListener = fragmentListener;
        // By this point the gifts list is known to be non-empty, so hasGifts is always true here.
        // Only the first two gifts get button listeners, as only they are bound below.
        boolean hasGifts = (packageModel != null & packageModel.getGifts() != null) && packageModel.getGifts().size() > 0;
        if (hasGifts) {
            if (packageModel.getGifts().size() == 1) {
                firstGiftButton.setOnClickListener(new GiftClickListener(packageModel.getGifts().get(0), 0));
            }
            if (packageModel.getGifts().size() >= 2) {
                firstGiftButton.setOnClickListener(new GiftClickListener(packageModel.getGifts().get(0), 0));
                secondGiftButton.setOnClickListener(new GiftClickListener(packageModel.getGifts().get(1), 1));
            }
        }
        titleView.setText(packageModel.getTitle());
        // The format resource is read as HTML, so markup in it can style the number.
        countView.setText(Html.fromHtml(String.format(
                getResources().getString(ResourceIds.StringRes.welfare_package_count_format), packageModel.getGiftCount())));
        // With two or fewer gifts every gift fits in the two rows, so the count view is hidden; a
        // giftCount of 5, for example, keeps it shown.
        if(Integer.valueOf(packageModel.getGiftCount())<=2){
            countView.setVisibility(GONE);
        }
        // Row one is always filled and row two only when a second gift exists; gifts after the
        // second are not drawn here.
        bindGiftItem(packageModel.getGifts().get(0),firstGiftName,firstGiftDesc,firstGiftUsage,firstGiftStatus,firstGiftProgressLayout,
                firstGiftPercent,firstGiftProgressBar,firstGiftButton);
        if(packageModel.getGifts().size()==1){
            secondGiftLayout.setVisibility(GONE);
        }else{
            bindGiftItem(packageModel.getGifts().get(1),secondGiftName,
                    secondGiftDesc,secondGiftUsage,
                    secondGiftStatus,secondGiftProgressLayout,secondGiftPercent,
                    secondGiftProgressBar,secondGiftButton);
        }
    }

    /**
     * Sends taps on the tip, the count, the header and the second row's layout to the one given
     * list listener. The gift buttons keep their own GiftClickListener.
     */
    public final void setClickListener(OnClickListener giftListClickListener) {
        tipView.setOnClickListener(giftListClickListener);
        countView.setOnClickListener(giftListClickListener);
        headerLayout.setOnClickListener(giftListClickListener);
        secondGiftLayout.setOnClickListener(giftListClickListener);
    }

    /**
     * 改变礼包内容和礼包状态
     * giftType: 1 抢号, 2 预订, 3 淘号
     */
    private void updateGiftState(PackageTO packageTO, int position,int giftType) {
        // Redraws row position 0 or 1 after a granted request, using values from the reply rather
        // than from the gift model; any other position changes nothing.
        switch (giftType) {
            case GiftTypeCode.GRAB:
                // The code from the reply replaces the description and progress block, so the row
                // looks like a CODE_TAKEN row drawn by bindGiftItem.
                String giftCode = packageTO.getCode();
                if (position == 0) {
                    firstGiftStatus.setVisibility(View.VISIBLE);
                    firstGiftDesc.setVisibility(View.GONE);
                    firstGiftProgressLayout.setVisibility(View.GONE);
                    firstGiftStatus.setText(String.format(
                            getResources().getString(ResourceIds.StringRes.welfare_gift_code_format), giftCode));
                    firstGiftButton.setText(getResources().getString(ResourceIds.StringRes.welfare_gift_copy));
                    tintBackground(firstGiftButton,"#59A01D");
                    // The usage line is shown only when the reply has usage text; otherwise its
                    // earlier visibility stays as it was.
                    if (!TextUtils.isEmpty(packageTO.getUseStr())) {
                        firstGiftUsage.setVisibility(VISIBLE);
                        firstGiftUsage.setText("使用方法："+packageTO.getUseStr());
                    }
                }
                if (position == 1) {
                    secondGiftStatus.setVisibility(View.VISIBLE);
                    secondGiftDesc.setVisibility(View.GONE);
                    secondGiftProgressLayout.setVisibility(View.GONE);
                    secondGiftStatus.setText(String.format(
                            getResources().getString(ResourceIds.StringRes.welfare_gift_code_format), giftCode));
                    secondGiftButton.setText(getResources().getString(ResourceIds.StringRes.welfare_gift_copy));
                    tintBackground(secondGiftButton,"#59A01D");
                    if (!TextUtils.isEmpty(packageTO.getUseStr())) {
                        secondGiftUsage.setVisibility(VISIBLE);
                        secondGiftUsage.setText("使用方法："+packageTO.getUseStr());
                    }
                }
                break;
            case GiftTypeCode.RESERVE:
                // Only the texts and the button tint change here; the status view was already made
                // visible when bindGiftItem drew the row as reservable.
                int leftCount = packageTO.getLeftCount();
                if (position == 0) {
                    firstGiftStatus.setText(String.format(
                            getResources().getString(ResourceIds.StringRes.welfare_gift_left_count_format), leftCount));
                    firstGiftButton.setText(getResources().getString(ResourceIds.StringRes.welfare_gift_reserved));
                    tintBackground(firstGiftButton,"#A7A8A9");
                }
                if (position == 1) {
                    secondGiftStatus.setText(String.format(
                            getResources().getString(ResourceIds.StringRes.welfare_gift_left_count_format), leftCount));
                    secondGiftButton.setText(getResources().getString(ResourceIds.StringRes.welfare_gift_reserved));
                    tintBackground(secondGiftButton,"#A7A8A9");
                }
                break;
            case GiftTypeCode.TAKE_LEFTOVER:
                // Only the score text is refreshed; the button keeps its label and tint.
                int packageScore = packageTO.getScore();
                if (position == 0) {
                    firstGiftStatus.setText(String.format(getResources().getString(ResourceIds.StringRes.welfare_gift_score_format), packageScore));
                }
                if (position == 1) {
                    secondGiftStatus.setText(String.format(getResources().getString(ResourceIds.StringRes.welfare_gift_score_format), packageScore));
                }
                break;
            default:break;
        }
    }

    /**
     * 绑定礼包内容
     */
    private void bindGiftItem(final WelFareGiftTO welFareGiftTO, TextView giftNameTv, TextView giftDescTv, TextView giftUseMethodTv, TextView leftInfoTv,
                              LinearLayout layout, TextView progressPercent, GiftProgressBar progressBar, TextView mActionButton){
        // Content is parsed as HTML, so tags in it render as formatting.
        giftNameTv.setText(welFareGiftTO.getTitle());
        giftDescTv.setText(Html.fromHtml(welFareGiftTO.getContent()));
        // Each kind decides which of the status text and progress block is visible, plus the
        // status text and colour and the button's label and tint. An unlisted kind leaves the row
        // as the layout had it.
        switch (welFareGiftTO.getType()) {
            case GiftKindCode.GRAB:
                leftInfoTv.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
                //处理 除后百分比
                Double progress = divideAsDouble(welFareGiftTO.getSurplusCount(), welFareGiftTO.getTotalCount());
                // intValue truncates toward zero, so the only rounding step is the two-place
                // division in divideAsDouble.
                int progressInt = new Double(progress  * 100).intValue();
                progressPercent.setText(String.format(
                        getResources().getString(ResourceIds.StringRes.welfare_gift_progress_format),
                        progressInt) + "%");
                progressBar.setProgressAndText(progressInt);
                mActionButton.setText(getResources().getString(ResourceIds.StringRes.welfare_gift_grab));
                tintBackground(mActionButton,"#F76A09");
                break;
            case GiftKindCode.RESERVABLE:
                leftInfoTv.setVisibility(View.VISIBLE);
                layout.setVisibility(View.GONE);
                leftInfoTv.setTextColor(Color.parseColor("#E50006"));
                leftInfoTv.setText(String.format(getResources().getString(ResourceIds.StringRes.welfare_gift_left_count_format), welFareGiftTO.getSurplusCount()));
                mActionButton.setText(getResources().getString(ResourceIds.StringRes.welfare_gift_reserve));
                tintBackground(mActionButton,"#F00075");
                break;
            case GiftKindCode.RESERVED:
                leftInfoTv.setVisibility(View.VISIBLE);
                layout.setVisibility(View.GONE);
                leftInfoTv.setTextColor(Color.parseColor("#E50006"));
                leftInfoTv.setText(String.format(getResources().getString(ResourceIds.StringRes.welfare_gift_left_count_format), welFareGiftTO.getSurplusCount()));
                mActionButton.setText(getResources().getString(ResourceIds.StringRes.welfare_gift_reserved));
                tintBackground(mActionButton,"#A7A8A9");
                break;
            // This case leaves the status text colour unchanged and also hides the description,
            // which matches what updateGiftState does after a grab.
            case GiftKindCode.CODE_TAKEN:
                leftInfoTv.setVisibility(View.VISIBLE);
                giftDescTv.setVisibility(GONE);
                layout.setVisibility(View.GONE);
                leftInfoTv.setText(String.format(getResources().getString(ResourceIds.StringRes.welfare_gift_code_format), welFareGiftTO.getCode()));
                mActionButton.setText(getResources().getString(ResourceIds.StringRes.welfare_gift_copy));
                tintBackground(mActionButton,"#59A01D");
                if (!TextUtils.isEmpty(welFareGiftTO.getUseStr())) {
                    giftUseMethodTv.setVisibility(VISIBLE);
                    giftUseMethodTv.setText("使用方法：" + welFareGiftTO.getUseStr());
                }
                break;
            case GiftKindCode.LEFTOVER:
                leftInfoTv.setVisibility(View.VISIBLE);
                layout.setVisibility(View.GONE);
                leftInfoTv.setTextColor(Color.parseColor("#E50006"));
                leftInfoTv.setText(String.format(getResources().getString(ResourceIds.StringRes.welfare_gift_score_format), welFareGiftTO.getScore()));
                mActionButton.setText(getResources().getString(ResourceIds.StringRes.welfare_gift_take_leftover));
                tintBackground(mActionButton,"#118FFC");
                break;
            // Sold out tints the button grey but adds no action; GiftClickListener has no case for
            // this kind, so taps on it do nothing.
            case GiftKindCode.SOLD_OUT:
                leftInfoTv.setVisibility(View.VISIBLE);
                layout.setVisibility(View.GONE);
                leftInfoTv.setTextColor(Color.parseColor("#A7A8A9"));
                leftInfoTv.setText(getResources().getString(ResourceIds.StringRes.welfare_gift_sold_out));
                tintBackground(mActionButton,"#A7A8A9");
                mActionButton.setText(getResources().getString(ResourceIds.StringRes.welfare_gift_sold_out_button));
                break;
            default:
                break;
        }
    }

    /**
     * 按钮背景色调
     */
    private static void tintBackground(TextView button, String color) {
        // The button's background must be a GradientDrawable, or the cast throws. The colour is
        // set on that same drawable object, which is then set back as the background.
        GradientDrawable gd = (GradientDrawable) button.getBackground();
        gd.setColor(Color.parseColor(color));
        button.setBackgroundDrawable(gd);
    }

    /**
     * Installs the same per-button listeners as bindGifts, passing list index 0 or 1 as the row
     * position that updateGiftState later redraws.
     */
    private void bindGiftClicks(WelFareGiftModelTO packageModel) {
        boolean hasGifts = (packageModel != null & packageModel.getGifts() != null) && packageModel.getGifts().size() > 0;
        if (hasGifts) {
            if (packageModel.getGifts().size() == 1) {
                firstGiftButton.setOnClickListener(new GiftClickListener(packageModel.getGifts().get(0), 0));
            }
            if (packageModel.getGifts().size() >= 2) {
                firstGiftButton.setOnClickListener(new GiftClickListener(packageModel.getGifts().get(0), 0));
                secondGiftButton.setOnClickListener(new GiftClickListener(packageModel.getGifts().get(1), 1));
            }
        }
    }

    /**
     * 请求礼包
     */
    private void requestGift(final WelFareGiftTO gift, final int type,final int position) {
        // The stored user's token, the gift id and the request type go into the request URI; the
        // same type is used again in the reply handling to pick the dialog and the redraw.
        UserTO userTO = Util.getUserTO(context);
        Uri uri = SdkUrlBuilder.buildGetPackageUri(context, gift.getGiftId(), userTO.getToken(), type);
        JsonRequest<PackageTO> req = new JsonRequest<PackageTO>(Request.Method.POST, uri.toString(),
                new Response.Listener<PackageTO>() {
                    @Override
                    public void onResponse(PackageTO response) {
                        // Reply codes are checked in this order. 6075 opens the result dialog with
                        // type 4 and the gift's content. 6073 or 6074 with a message toasts that
                        // message. 2000 counts as granted. Anything else, including 6073 or 6074
                        // with an empty message, shows the generic failure toast.
                        if (response.getResultCode() == 6075L) {
                            String content = gift.getContent();
                            showResultDialog(4, response, content);
                        } else if (!TextUtils.isEmpty(response.getMessage())&&(response.getResultCode()==6073||response.getResultCode()==6074)) {
                            Toast.makeText(context, response.getMessage(), Toast.LENGTH_LONG).show();

                        } else {
                            if (response.getResultCode() == 2000) {
                                // Only a granted request moves the gift on (type 1 to state 4, type 2
                                // to state 3); the button's next click then follows the new state.
                                updateGiftStatus(gift, type);
                                // A grabbed gift (state 4) keeps the answered code for its copy button.
                                gift.setCode(response.getCode());
                                // The dialog shows the gift's own content text, not text from the
                                // reply.
                                String content = gift.getContent();
                                showResultDialog(type, response, content);
                                // The redraw goes by position, not by gift, so the index given to
                                // GiftClickListener must match the row that the gift was bound to.
                                updateGiftState(response,position,type);
                            } else {
                                Toast.makeText(context, getResources().getString(ResourceIds.StringRes.welfare_grab_failed), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport and parse failures show the same failure toast and leave the gift's
                // kind unchanged, so the button still sends the same request when tapped again.
                Toast.makeText(context, getResources().getString(ResourceIds.StringRes.welfare_grab_failed), Toast.LENGTH_LONG).show();
            }
        }, null, PackageTO.class);
        // The request is only queued here; the listeners above run when RequestManager delivers
        // the reply.
        RequestManager.addRequest(context, req);
    }

    /**
     * 改变礼包状态
     */
    private static void updateGiftStatus(WelFareGiftTO gift, int type) {
        // Maps the request type to the gift's next kind: GRAB leads to CODE_TAKEN, RESERVE to
        // RESERVED, and type 5 to SOLD_OUT. Any other type leaves the kind unchanged.
        if (type == GiftTypeCode.GRAB) {
            gift.setType(GiftKindCode.CODE_TAKEN);
        }
        if (type == GiftTypeCode.RESERVE) {
            gift.setType(GiftKindCode.RESERVED);
        }
        if (type == 5) {
            gift.setType(GiftKindCode.SOLD_OUT);
        }
    }

    /**
     * 显示领礼包的弹窗
     * type: 1 抢号, 2 预订, 3 淘号, 4 绑定手机
     */
    private void showResultDialog(int type, final PackageTO packageTO,
                                  String content) {
        // No dialog is built for a finishing activity, so a reply that arrives after the screen
        // closes shows nothing, and the dialog field keeps its previous value.
        if (activity.isFinishing()) {
            return;
        }
        LayoutInflater inflater = activity.getLayoutInflater();
        View contentView = inflater.inflate(ResourceIds.Layout.welfare_gift_result_dialog,
                null);
        View platformLayout = contentView
                .findViewById(ResourceIds.Id.gift_dialog_platform_layout);
        View bindPhoneLayout = contentView
                .findViewById(ResourceIds.Id.gift_dialog_bind_phone_layout);
        View reserveLayout = contentView
                .findViewById(ResourceIds.Id.gift_dialog_reserve_layout);
        View leftoverLayout = contentView
                .findViewById(ResourceIds.Id.gift_dialog_leftover_layout);
        // One inflated layout holds a section for each result. Only the section for this type is
        // made visible, and the shared title view gets the matching text. An unlisted type still
        // opens the dialog, with every section left as the layout has it.
        switch (type) {
            case GiftTypeCode.RESERVE:
                reserveLayout.setVisibility(View.VISIBLE);
                TextView reserveTitleTv = (TextView) contentView
                        .findViewById(ResourceIds.Id.gift_dialog_title);
                reserveTitleTv.setText("预订成功");
                break;
            case GiftTypeCode.TAKE_LEFTOVER:
                leftoverLayout.setVisibility(View.VISIBLE);
                TextView leftoverTitleTv= (TextView) contentView
                        .findViewById(ResourceIds.Id.gift_dialog_title);
                TextView leftoverTipTv= (TextView) contentView
                        .findViewById(ResourceIds.Id.gift_dialog_leftover_tip);
                TextView leftoverUsageTv= (TextView) contentView
                        .findViewById(ResourceIds.Id.gift_dialog_leftover_usage);
                leftoverTitleTv.setText("淘号成功");
                leftoverTipTv.setText(Html.fromHtml(activity.getString(ResourceIds.StringRes.welfare_dialog_leftover_tip)));
                // Usage text from the reply is appended after an orange label inside an HTML
                // string, so markup in that text is rendered too.
                leftoverUsageTv.setText(Html.fromHtml("<font color=\"#FF731E\">使用方法：</font>" +packageTO.getUseStr()));
                TextView code1Tv = (TextView) contentView
                        .findViewById(ResourceIds.Id.gift_dialog_leftover_code_1);
                TextView copy1Tv = (TextView) contentView
                        .findViewById(ResourceIds.Id.gift_dialog_leftover_copy_1);
                TextView code2Tv = (TextView) contentView
                        .findViewById(ResourceIds.Id.gift_dialog_leftover_code_2);
                TextView copy2Tv = (TextView) contentView
                        .findViewById(ResourceIds.Id.gift_dialog_leftover_copy_2);
                TextView code3Tv = (TextView) contentView
                        .findViewById(ResourceIds.Id.gift_dialog_leftover_code_3);
                TextView copy3Tv = (TextView) contentView
                        .findViewById(ResourceIds.Id.gift_dialog_leftover_copy_3);
                code1Tv.setText(packageTO.getCode1());
                code2Tv.setText(packageTO.getCode2());
                code3Tv.setText(packageTO.getCode3());
                // Each copy button keeps the code text read at this point, after the setText calls
                // above, so later changes to the views do not change what gets copied.
                copy1Tv.setOnClickListener(new CopyClickListener(code1Tv.getText().toString()));
                copy2Tv.setOnClickListener(new CopyClickListener(code2Tv.getText().toString()));
                copy3Tv.setOnClickListener(new CopyClickListener(code3Tv.getText().toString()));
                break;
            case GiftTypeCode.BIND_PHONE:
                bindPhoneLayout.setVisibility(View.VISIBLE);
                TextView bindPhoneTitleTv = (TextView) contentView
                        .findViewById(ResourceIds.Id.gift_dialog_title);
                bindPhoneTitleTv.setText("绑定手机");
                Button bindPhoneBtn = (Button) contentView
                        .findViewById(ResourceIds.Id.gift_dialog_bind_phone_button);
                bindPhoneBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The link is opened only when a fragment listener was given; without one,
                        // the tap does nothing and the dialog stays open.
                        if (fragmentListener != null) {
                            dialog.dismiss();
                            fragmentListener.openUrl("", BIND_URL, "");
                        }
                    }
                });
                break;
            case GiftTypeCode.GRAB:
                platformLayout.setVisibility(View.VISIBLE);
                TextView platformTV = (TextView) contentView
                        .findViewById(ResourceIds.Id.gift_dialog_title);
                TextView codeTipTv = (TextView) contentView
                        .findViewById(ResourceIds.Id.gift_dialog_code_tip);
                TextView codeTv = (TextView) contentView
                        .findViewById(ResourceIds.Id.gift_dialog_code);
                TextView usageTv = (TextView) contentView
                        .findViewById(ResourceIds.Id.gift_dialog_usage);
                TextView giftContentTv = (TextView) contentView
                        .findViewById(ResourceIds.Id.gift_dialog_content);
                Button copyCodeBtn = (Button) contentView
                        .findViewById(ResourceIds.Id.gift_dialog_copy_button);
                platformTV.setText("抢号成功");

                codeTipTv.setText(Html.fromHtml(activity.getString(ResourceIds.StringRes.welfare_dialog_code_tip)));
                codeTv.setText(packageTO.getCode());
                usageTv.setText(Html.fromHtml("<font color=\"#FF731E\">使用方法：</font>" + packageTO.getUseStr()));
                giftContentTv.setText(Html.fromHtml("<font color=\"#FF731E\">礼包内容：</font>" + content));
                // The copied code is trimmed of surrounding whitespace, while the code shown in
                // the dialog is not.
                copyCodeBtn.setOnClickListener(new CopyClickListener(codeTv.getText().toString().trim()));
                break;
            default:
                break;
        }
        // The dialog returned here is kept so that the copy and bind handlers can dismiss it.
        dialog = ContentDialog.show(activity, contentView, true);
    }

    private static Double divideAsDouble(Object dividend, Object... args) {
        // A null dividend returns null, and the caller then unboxes it in progress * 100, so
        // getSurplusCount must not be null in state 1.
        if(dividend == null){
            return null;
        }
        // Both operands are parsed from their toString forms, so any numeric type works; for
        // example, 50 and 200 give 0.25.
        BigDecimal quotient = new BigDecimal(dividend.toString());
        BigDecimal divisor;
        // Only args[0] is used; any further divisors are ignored. A null divisor leaves quotient
        // undivided, so the value comes back as the dividend itself. A zero divisor throws
        // ArithmeticException.
        for(int i = 0;i<=0;i++){
            if(args[i]!=null){
                divisor = new BigDecimal(args[i].toString());
                quotient = quotient.divide(divisor, 2, BigDecimal.ROUND_HALF_UP);
            }
        }
        return quotient.doubleValue();
    }

    /**
     * 领取、复制码按钮的监听函数
     */
    private final class GiftClickListener implements OnClickListener {
        /**
         * Same object as in the bound model, so a kind changed by updateGiftStatus after a reply
         * changes what the next tap does.
         */
        WelFareGiftTO gift;
        /**
         * Row position, 0 or 1, passed on to requestGift and from there to updateGiftState.
         */
        int index;

        GiftClickListener(WelFareGiftTO gift, int index) {
            this.gift = gift;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // Kinds that need the server map to a request type, while CODE_TAKEN copies the stored
            // code locally. RESERVED and SOLD_OUT have no case, so those buttons do nothing.
            switch (gift.getType()) {
                case GiftKindCode.GRAB:
                    requestGift(gift, GiftTypeCode.GRAB,index);
                    break;
                case GiftKindCode.RESERVABLE:
                    requestGift(gift, GiftTypeCode.RESERVE,index);
                    break;
                case GiftKindCode.LEFTOVER:
                    requestGift(gift, GiftTypeCode.TAKE_LEFTOVER,index);
                    break;
                case GiftKindCode.CODE_TAKEN:
                    // The code comes either from the bound model or from requestGift, which stores
                    // it after a granted grab.
                    Util.copyToClipboard(context, gift.getCode());
                    Toast.makeText(context, getResources().getString(ResourceIds.StringRes.welfare_copied),
                            Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    /**
     * Copies a fixed string, shows the copied toast and closes the current result dialog; it is
     * used by the copy buttons inside the result dialogs.
     */
    private final class CopyClickListener implements OnClickListener {

        String text;
        CopyClickListener(String text){
            this.text=text;
        }

        @Override
        public void onClick(View v) {
            copyText(text);
            Toast.makeText(context, getContext().getString(ResourceIds.StringRes.welfare_copied), Toast.LENGTH_LONG).show();
            // Checked before dismissing, since dialog may be null or already closed.
            if(dialog!=null&&dialog.isShowing()){
                dialog.dismiss();
            }
        }


        private void copyText(String textToCopy) {
            // Any failure while copying is printed and swallowed, so the toast and dismiss in
            // onClick still run.
            try {
                ClipboardManager clip = (ClipboardManager) context.getApplicationContext().getSystemService(
                        Context.CLIPBOARD_SERVICE);
                clip.setText(textToCopy);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
