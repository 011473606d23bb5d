package com.dorrevik.util;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Resource ids looked up by name at run time: each field is named after its resource, and its
 * nested class gives the resource type. A field whose resource is missing stays 0.
 */
public final class ResourceIds {

    public static void init(Context context) {
        fill(context, Id.class, "id");
        fill(context, Layout.class, "layout");
        fill(context, StringRes.class, "string");
        fill(context, Drawable2.class, "drawable");
        fill(context, Style.class, "style");
        fill(context, Dimen.class, "dimen");
        fill(context, Color.class, "color");
        fill(context, Anim.class, "anim");
        fill(context, IntegerRes.class, "integer");
        fill(context, Attr.class, "attr");
        fill(context, Styleable.class, "attr");
    }

    private static void fill(Context context, Class<?> holder, String type) {
        String packageName = context.getPackageName();
        for (Field field : holder.getDeclaredFields()) {
            if (field.getType() == int.class && Modifier.isStatic(field.getModifiers())) {
                try {
                    field.setInt(null, context.getResources().getIdentifier(field.getName(), type, packageName));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static final class Id {
        public static int failPanel;
        public static int loadingText;
        public static int splashImage;
        public static int progressPanel;
        public static int confirmPanel;
        public static int confirmButton;
        public static int declineButton;
        public static int retryButton;
        public static int skipButton;
        public static int optionBarA;
        public static int optionBarB;
        public static int screenImage;
        public static int messageTitle;
        public static int messageText;
        public static int messageButton;
        public static int noticeIcon;
        public static int noticeTitle;
        public static int noticeMessage;
        public static int noticeDetail;
        public static int noticeImage;
        public static int noticeButton;
        public static int promptIcon;
        public static int promptTitle;
        public static int promptMessage;
        public static int promptLeftButton;
        public static int promptRightButton;
        public static int promptSingleButton;
        public static int promptTwoButtonLayout;
        public static int promptSingleButtonLayout;
        public static int confirmPositive;
        public static int confirmNegative;
        public static int upgradeImage;
        public static int upgradeMessage;
        public static int upgradeButton;
        public static int upgradeProgress;
        public static int upgradeProgressText;
        public static int upgradeCancel;
        public static int advImage;
        public static int advClose;
        public static int contentPanel;
        public static int contentContainer;
        public static int contentClose;
        public static int welfare_package_title;
        public static int welfare_package_count;
        public static int welfare_package_header;
        public static int welfare_package_tip;
        public static int welfare_package_empty_image;
        public static int welfare_gift_container;
        public static int welfare_gift_layout_second;
        public static int welfare_gift_name_first;
        public static int welfare_gift_name_second;
        public static int welfare_gift_status_first;
        public static int welfare_gift_status_second;
        public static int welfare_gift_progress_layout_first;
        public static int welfare_gift_progress_layout_second;
        public static int welfare_gift_percent_first;
        public static int welfare_gift_percent_second;
        public static int welfare_gift_progress_bar_first;
        public static int welfare_gift_progress_bar_second;
        public static int welfare_gift_desc_first;
        public static int welfare_gift_desc_second;
        public static int welfare_gift_usage_first;
        public static int welfare_gift_usage_second;
        public static int welfare_gift_button_first;
        public static int welfare_gift_button_second;
        public static int gift_dialog_title;
        public static int gift_dialog_platform_layout;
        public static int gift_dialog_reserve_layout;
        public static int gift_dialog_leftover_layout;
        public static int gift_dialog_bind_phone_layout;
        public static int gift_dialog_code_tip;
        public static int gift_dialog_code;
        public static int gift_dialog_usage;
        public static int gift_dialog_content;
        public static int gift_dialog_copy_button;
        public static int gift_dialog_leftover_tip;
        public static int gift_dialog_leftover_usage;
        public static int gift_dialog_leftover_code_1;
        public static int gift_dialog_leftover_code_2;
        public static int gift_dialog_leftover_code_3;
        public static int gift_dialog_leftover_copy_1;
        public static int gift_dialog_leftover_copy_2;
        public static int gift_dialog_leftover_copy_3;
        public static int gift_dialog_bind_phone_button;
        public static int welfare_mission_title;
        public static int welfare_mission_summary;
        public static int welfare_mission_container;
        public static int welfare_mission_item_title;
        public static int welfare_mission_item_reward;
        public static int welfare_mission_item_status_icon;
        public static int welfare_mission_item_action;
        public static int welfare_mission_item_time;
        public static int welfare_mission_item_cover;
        public static int welfare_operation_top_value;
        public static int welfare_operation_bottom_value;
        public static int welfare_operation_count;
        public static int welfare_operation_label;
        public static int welfare_operation_progress;
        public static int welfare_operation_first_button;
        public static int welfare_operation_second_button;
        public static int welfare_operation_third_button;
        public static int welfare_game_fund_title;
        public static int welfare_game_fund_image;
        public static int welfare_vip_title;
        public static int welfare_vip_image;
        public static int welfare_vip_desc;
        public static int lotteryItemMask;
        public static int lotteryItemImage;
        public static int lotteryTopImage;
        public static int lotteryBottomImage;
        public static int lotteryItemTopLeft;
        public static int lotteryItemTopMiddle;
        public static int lotteryItemTopRight;
        public static int lotteryItemMiddleRight;
        public static int lotteryItemBottomRight;
        public static int lotteryItemBottomMiddle;
        public static int lotteryItemBottomLeft;
        public static int lotteryItemMiddleLeft;
        public static int lotteryFailView;
        public static int lotterySuccessView;
        public static int lotteryTitleText;
        public static int lotteryEmptyView;
        public static int lotteryErrorView;
        public static int lotteryRetryView;
        public static int lotteryFirstButton;
        public static int lotterySecondButton;
        public static int lotteryThirdButton;
        public static int lotteryFourthButton;
        public static int lotteryFifthButton;
        public static int lotteryPrizeImage;
        public static int lotteryPrizeName;
        public static int lotteryErrorMessage;
        public static int qqGroupTitle;
        public static int qqGroupMessage;
        public static int qqGroupTip;
        public static int qqGroupConfirm;
        public static int qqGroupAction;
        public static int qqGroupList;
        public static int qqGroupItemButton;
        public static int qqGroupItemIntro;
        public static int textDialogMessage;
        public static int confirmOk;
        public static int confirmCancel;
        public static int account_list;
        public static int account_name;
        public static int account_id;
        public static int account_info;
        public static int account_level;
        public static int account_remark;
        public static int account_last_login;
        public static int account_default;
        public static int remark_title;
        public static int remark_input;
        public static int remark_save;
        public static int verifyCodeMessage;
        public static int verifyCodeInput;
        public static int dj__id_verify_account;
        public static int dj__id_verify_code;
        public static int dj__id_verify_forget_pw;
        public static int dj__id_login_account;
        public static int dj__id_login_clear_account;
        public static int dj__id_login_password;
        public static int dj__id_login_clear_password;
        public static int dj__id_login_login;
        public static int dj__id_login_dropdown;
        public static int dj__id_login_forgot_pw;
        public static int dj__id_login_active;
        public static int dj__id_login_clear_text;
        public static int qqLoginIcon;
        public static int phoneLoginIcon;
        public static int accountLoginIcon;
        public static int registerText;
        public static int weiboLoginIcon;
        public static int shareIcon;
        public static int loginTitleBar;
        public static int loginAvatar;
        public static int loginClose;
        public static int loginPages;
        public static int loginEntryPage;
        public static int loginAccountPage;
        public static int loginProgress;
        public static int loginNotice;
        public static int loginNoticeText;
        public static int loginNoticeLink;
        public static int progressAccount;
        public static int progressMessage;
        public static int progressRemark;
        public static int progressSpinner;
        public static int titleLayout;
        public static int backButton;
        public static int headerIcon;
        public static int messageList;
        public static int messageContent;
        public static int messageTime;
        public static int messageAvatar;
        public static int messageLink;
        public static int voiceLayout;
        public static int voiceIcon;
        public static int voiceDuration;
        public static int voiceSize;
        public static int bannerIcon;
        public static int bannerTitle;
        public static int bannerContent;
        public static int bannerAction;
        public static int bannerTypeContainer;
        public static int bannerTimeContainer;
        public static int bannerCountdown;
        public static int bannerDuration;
        public static int bannerFileSize;
        public static int bannerTypeIcon;
        public static int chatRefresh;
        public static int chatBack;
        public static int chatList;
        public static int chatTitle;
        public static int chatSend;
        public static int chatInput;
        public static int peerAvatar;
        public static int selfAvatar;
        public static int selfText;
        public static int peerText;
        public static int chatTime;
        public static int float_video_cover;
        public static int float_video_view;
        public static int webView;
        public static int titleBar;
        public static int progressBar;
        public static int menuButton;
        public static int titleText;
        public static int closeBar;
        public static int agreeCheckBox;
        public static int agreeImage;
        public static int webContainer;
        public static int restartButton;
        public static int loginQqPage;
        public static int qqLoginButton;
        public static int loginCertPage;
        public static int certRealName;
        public static int certIdNumber;
        public static int certSubmit;
    }

    public static final class Layout {
        public static int promptDialog;
        public static int noticeDialog;
        public static int messageDialog;
        public static int confirmDialog;
        public static int account_popup;
        public static int account_item;
        public static int remark_dialog;
        public static int verifyCodeDialog;
        public static int dj__include_login_verify;
        public static int loginFragment;
        public static int signDialog;
        public static int signBoxDialog;
        public static int pzProgress;
        public static int pzProgressLabel;
        public static int giftView;
        public static int upgradeDialog;
        public static int advDialog;
        public static int upgradeDownload;
        public static int contentDialog;
        public static int welfare_package_view;
        public static int welfare_gift_result_dialog;
        public static int welfare_mission_view;
        public static int welfare_mission_item;
        public static int welfare_operation_view;
        public static int welfare_game_fund_view;
        public static int welfare_vip_view;
        public static int lotteryNineItem;
        public static int lotteryNineSquared;
        public static int lotteryResult;
        public static int qqGroupDialog;
        public static int qqGroupItem;
        public static int textDialog;
        public static int confirmDialog2;
        public static int messageCenterFragment;
        public static int messageItem;
        public static int messageBanner;
        public static int messageChat;
        public static int messageChatItem;
        public static int float_video;
        public static int commonWebview;
        public static int restartGameDialog;
    }

    public static final class StringRes {
        public static int loading;
        public static int loadSuccess;
        public static int loadRetry;
        public static int declineTitle;
        public static int declineMessage;
        public static int ok;
        public static int failTitle;
        public static int failMessage;
        public static int helpTitle;
        public static int helpMessage;
        public static int helpDetail;
        public static int close;
        public static int noUrlMessage;
        public static int confirmTitle;
        public static int defaultMessage;
        public static int errorTitle;
        public static int errorMessage;
        public static int retryButton;
        public static int exitTitle;
        public static int exitMessage;
        public static int cancel;
        public static int remark_empty;
        public static int last_login_none;
        public static int remark_save_success;
        public static int remark_save_failed;
        public static int dj__verify_login_tip;
        public static int dj__no_account_remark;
        public static int dj__find_password;
        public static int dj__login_username_empty_hint;
        public static int dj__login_password_empty_hint;
        public static int dj__login_password_format_error;
        public static int dj__loging;
        public static int dj__fallback_message;
        public static int dj__error_codebug;
        public static int dj__error_login_fallback;
        public static int dj__error_test_network_without_net;
        public static int webTitle;
        public static int tokenError;
        public static int loginNoNetwork;
        public static int signRewardDayFormat;
        public static int signRewardSuccess;
        public static int signRewardFailed;
        public static int sdCardUnavailable;
        public static int networkUnavailable;
        public static int downloadProgress;
        public static int downloadFailed;
        public static int welfare_package_count_format;
        public static int welfare_gift_code_format;
        public static int welfare_gift_copy;
        public static int welfare_gift_left_count_format;
        public static int welfare_gift_reserve;
        public static int welfare_gift_reserved;
        public static int welfare_gift_score_format;
        public static int welfare_gift_progress_format;
        public static int welfare_gift_grab;
        public static int welfare_gift_take_leftover;
        public static int welfare_gift_sold_out;
        public static int welfare_gift_sold_out_button;
        public static int welfare_grab_failed;
        public static int welfare_dialog_code_tip;
        public static int welfare_dialog_leftover_tip;
        public static int welfare_copied;
        public static int welfare_mission_summary_format;
        public static int welfare_mission_time_format;
        public static int welfare_mission_action_inactive;
        public static int welfare_mission_action_active;
        public static int welfare_operation_label_count;
        public static int welfare_operation_count_format;
        public static int welfare_operation_label_remaining;
        public static int welfare_operation_rate_format;
        public static int lotteryResultTitle;
        public static int lotteryDefaultError;
        public static int textDialogDefaultMessage;
        public static int openLink;
        public static int restartGameKey;
        public static int memberCenter;
        public static int loginFailed;
        public static int licenceAgreement;
        public static int licencePrivacy;
        public static int licenceUpdated;
        public static int licenceAgree;
        public static int licenceRefuse;
    }

    public static final class Drawable2 {
        public static int loadingAnim;
        public static int dialogIcon;
        public static int helpIcon;
        public static int helpImage;
        public static int delete_icon;
        public static int dj__drawable_default_avatar_h5;
        public static int phoneIconDefault;
        public static int qqIconDefault;
        public static int accountIconDefault;
        public static int weiboIconDefault;
        public static int shareIconDefault;
        public static int signDialogBackground;
        public static int signBoxOpenFrame1;
        public static int signBoxOpenFrame2;
        public static int signBoxOpenFrame3;
        public static int signBoxOpenFrame4;
        public static int giftClosed;
        public static int giftDefault;
        public static int upgradeImage;
        public static int welfare_reward_type1;
        public static int welfare_reward_type2;
        public static int welfare_reward_type3;
        public static int welfare_reward_type4;
        public static int welfare_reward_type5;
        public static int welfare_reward_type6;
        public static int lotteryPrizeDefault;
        public static int defaultIcon;
        public static int announcementAvatar;
        public static int systemMessageAvatar;
        public static int avatarPlaceholder;
        public static int voiceBubble;
        public static int voicePlayIcon;
        public static int voicePlayingBubble;
        public static int voicePlayingAnimation;
        public static int bannerIcon112;
        public static int bannerIcon113;
        public static int bannerIconDefault;
        public static int typeIconAnimation;
        public static int typeIconMedia;
        public static int sendButtonDisabled;
        public static int sendButtonEnabled;
        public static int defaultAvatar;
        public static int agreeChecked;
        public static int agreeUnchecked;
        public static int floatIcon;
    }

    public static final class Style {
        public static int promptDialog;
        public static int commonDialog;
        public static int contentDialog;
        public static int textDialog;
        public static int dialog_theme;
        public static int sdkTheme;
        public static int dialog;
    }

    public static final class Dimen {
        public static int confirmDialogWidth;
        public static int confirmDialogHeight;
        public static int popup_width;
        public static int list_margin;
        public static int messageBannerWidth;
    }

    public static final class Color {
        public static int highlight;
        public static int menuBackground;
        public static int dialogText;
    }

    public static final class Anim {
        public static int exit;
    }

    public static final class IntegerRes {
        public static int dialogWidth;
    }

    public static final class Attr {
        public static int progressText;
    }

    public static final class Styleable {
        public static int borderColor;
        public static int borderWidth;
        public static int rectRoundRadius;
        public static int type;
    }
}
