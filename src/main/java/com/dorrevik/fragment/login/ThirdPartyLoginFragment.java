/*
 * Builds the entry page that lists the ways to sign in. At setup it reads registration entries and
 * third-party login entries from the local database, wires a click listener to each icon, and
 * hides icons that have no enabled entry. Clicks go to the phone, account, QQ or login pages of
 * the shared LoginFragment, start the Weibo login, or open the share link in SdkActivity, each
 * after logging a statistics event. When the page is shown, setMode sets visibility from the
 * account page's login mode and refreshThirdIcons then hides again any icon without an enabled
 * entry, so an icon stays visible only when both allow it.
 */
package com.dorrevik.fragment.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorrevik.activity.SdkActivity;
import com.android.volley.toolbox.NetworkImageView;
import com.dorrevik.data.SdkUrlBuilder;
import com.dorrevik.data.to.ThirdLoginTO;
import com.dorrevik.data.to.ThirdRegistTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.fragment.LoginFragment;
import com.dorrevik.util.image.ImageLoader;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.StatisticsUtil;
import com.dorrevik.util.Util;

import java.util.List;

public final class ThirdPartyLoginFragment extends LoginBaseFragment implements
        View.OnClickListener {
    /**
     * Read once in initViews; types 1, 2 and 3 in this list drive the phone, QQ and account icons.
     */
    private List<ThirdRegistTO> registeredThirdParties;
    /**
     * Types 3 and 4 in this list drive the Weibo and share icons.
     */
    private List<ThirdLoginTO> thirdLoginAccounts;
    private NetworkImageView qqIcon;
    private NetworkImageView phoneIcon;
    private NetworkImageView accountIcon;
    private TextView registerText;
    private NetworkImageView weiboIcon;
    private NetworkImageView shareIcon;
    /**
     * Set from the type-4 entry's link in refreshThirdIcons; startLinkActivity does nothing while
     * it is null or empty.
     */
    private String linkUrl;

    /**
     * Values accepted by setMode; any other value leaves visibility as it is apart from the
     * refresh.
     */
    public final static int MODE_ACCOUNT = 0;

    public final static int MODE_PHONE = 1;

    public final static int MODE_ALL = 2;

    public ThirdPartyLoginFragment(LoginFragment loginFragment, View rootView) {
        super(loginFragment, rootView);
    }

    @Override
    protected void initViews() {
        // Both lists must be loaded before refreshThirdIcons runs at the end, since it iterates
        // them.
        registeredThirdParties = DatabaseUtil.getInstance(context)
                .getThirdRegistList();
        thirdLoginAccounts = DatabaseUtil.getInstance(context).getThirdLoginList();

        qqIcon = (NetworkImageView) rootView.findViewById(ResourceIds.Id.qqLoginIcon);
        qqIcon.setOnClickListener(this);

        phoneIcon = (NetworkImageView) rootView.findViewById(ResourceIds.Id.phoneLoginIcon);
        phoneIcon.setOnClickListener(this);

        accountIcon = (NetworkImageView) rootView.findViewById(ResourceIds.Id.accountLoginIcon);
        accountIcon.setOnClickListener(this);

        registerText = (TextView) rootView.findViewById(ResourceIds.Id.registerText);
        registerText.setOnClickListener(this);

        weiboIcon = (NetworkImageView) rootView.findViewById(ResourceIds.Id.weiboLoginIcon);
        weiboIcon.setOnClickListener(this);

        shareIcon = (NetworkImageView) rootView.findViewById(ResourceIds.Id.shareIcon);
        shareIcon.setOnClickListener(this);
        refreshThirdIcons();

    }

    @Override
    public void onClick(View v) {
        // Each branch logs its statistics event before acting; the register text opens the login
        // page.
        int id = v.getId();
        if (id == ResourceIds.Id.phoneLoginIcon) {
            StatisticsUtil.onEvent(context, "C004");
            fragment.showPage(fragment.phonePage);
        } else if (id == ResourceIds.Id.accountLoginIcon) {
            StatisticsUtil.onEvent(context, "D001");
            fragment.showPage(fragment.accountPage);
        } else if (id == ResourceIds.Id.qqLoginIcon) {
            StatisticsUtil.onEvent(context, "C008");
            fragment.showPage(fragment.qqPage);
        } else if (id == ResourceIds.Id.registerText) {
            StatisticsUtil.onEvent(context, "D003");
        	fragment.showPage(fragment.loginPage);
        } else if (id == ResourceIds.Id.weiboLoginIcon) {
            StatisticsUtil.onEvent(context, "C002");
        	fragment.weiboLogin.login();
        } else if (id == ResourceIds.Id.shareIcon) {
            StatisticsUtil.onEvent(context, "C003");
            startLinkActivity();
        }
    }

    private void startLinkActivity() {
        // Opens SdkActivity on the share link only when online and a link was found; its result
        // returns to the fragment under request code 1003.
        if (Util.checkNet(fragment.getActivity()) && !TextUtils.isEmpty(linkUrl)) {
            Intent intent = new Intent(fragment.getActivity(),
                    SdkActivity.class);
            intent.putExtra(SdkActivity.KEY_LINK, linkUrl);
            intent.putExtra(SdkActivity.KEY_POSITION,
                    10);
            intent.putExtra(SdkActivity.KEY_THEME,
                    ResourceIds.Style.sdkTheme);
            fragment.startActivityForResult(intent,
                    1003);
        }
    }

    /**
     * When several enabled entries share a type, the icon takes the image of the last one, and the
     * last enabled type-4 entry's link wins. Icons are only hidden here, never made visible again.
     */
    private void refreshThirdIcons() {
        boolean hasphone = false;
        boolean hasqq = false;
        boolean hasaccount = false;
        // For example, a disabled type-1 entry and an enabled type-2 entry load only the QQ image
        // and hide the phone and account icons.
        for (int i = 0; i < registeredThirdParties.size(); i++) {
            if (1 == registeredThirdParties.get(i).getType()
                    && registeredThirdParties.get(i).isEnabled()) {
                ImageLoader.loadImage(
                        context,
                        phoneIcon,
                        registeredThirdParties.get(i).getIconUrl(),
                        ResourceIds.Drawable2.phoneIconDefault, false);
                hasphone = true;
            } else if (2 == registeredThirdParties.get(i).getType()
                    && registeredThirdParties.get(i).isEnabled()) {
                ImageLoader.loadImage(
                        context,
                        qqIcon,
                        registeredThirdParties.get(i).getIconUrl(),
                        ResourceIds.Drawable2.qqIconDefault, false);
                hasqq = true;
            } else if (3 == registeredThirdParties.get(i).getType()
                    && registeredThirdParties.get(i).isEnabled()) {
                ImageLoader.loadImage(
                        context,
                        accountIcon,
                        registeredThirdParties.get(i).getIconUrl(),
                        ResourceIds.Drawable2.accountIconDefault, false);
                hasaccount = true;
            }
        }
        if (!hasphone) {
            phoneIcon.setVisibility(View.GONE);
        }
        if (!hasqq) {
            qqIcon.setVisibility(View.GONE);
        }
        if (!hasaccount) {
            accountIcon.setVisibility(View.GONE);
        }

        boolean hasweibo = false;
        boolean hasshare = false;
        for (int i = 0; i < thirdLoginAccounts.size(); i++) {
            if (3 == thirdLoginAccounts.get(i).getType()
                    && thirdLoginAccounts.get(i).isEnabled()) {
                ImageLoader.loadImage(
                        context,
                        weiboIcon,
                        thirdLoginAccounts.get(i).getIconUrl(),
                        ResourceIds.Drawable2.weiboIconDefault, false);
                hasweibo = true;
            } else if (4 == thirdLoginAccounts.get(i).getType()
                    && thirdLoginAccounts.get(i).isEnabled()) {
                ImageLoader.loadImage(
                        context,
                        shareIcon,
                        thirdLoginAccounts.get(i).getIconUrl(),
                        ResourceIds.Drawable2.shareIconDefault, false);

                // The stored link is turned into a Weibo login URL before startLinkActivity opens
                // it.
                linkUrl = SdkUrlBuilder.buildWeiboLoginUrl(thirdLoginAccounts
                        .get(i).getLinkUrl());
                hasshare = true;
            }
        }
        if (!hasweibo) {
            weiboIcon.setVisibility(View.GONE);
        }
        if (!hasshare) {
            shareIcon.setVisibility(View.GONE);
        }
    }

    /** The entry page shows the ways that the account page's login mode leaves to it. */
    @Override
    public void onShow() {
        setMode(fragment.accountPage.getLoginMode());
    }

    /**
     * @param mode MODE_ACCOUNT , MODE_PHONE or MODE_ALL
     */
    public void setMode(int mode) {
        switch (mode) {
            // Account mode hides the phone icon and phone mode hides the account icon; every
            // listed mode shows the QQ icon.
            case MODE_ACCOUNT:
                phoneIcon.setVisibility(View.GONE);
                accountIcon.setVisibility(View.VISIBLE);
                qqIcon.setVisibility(View.VISIBLE);
                break;
            case MODE_PHONE:
                phoneIcon.setVisibility(View.VISIBLE);
                accountIcon.setVisibility(View.GONE);
                qqIcon.setVisibility(View.VISIBLE);
                break;
            case MODE_ALL:
                phoneIcon.setVisibility(View.VISIBLE);
                accountIcon.setVisibility(View.VISIBLE);
                // The refresh below hides the icons again that are not enabled.
                qqIcon.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // Runs for every mode, including values that match no case.
        refreshThirdIcons();
    }

}
