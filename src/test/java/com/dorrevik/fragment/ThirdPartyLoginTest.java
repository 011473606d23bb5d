package com.dorrevik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrevik.SdkTestCase;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.data.to.ThirdLoginTO;
import com.dorrevik.data.to.ThirdRegistTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.fragment.login.ThirdPartyLoginFragment;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.UserHashUtil;
import com.dorrevik.util.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.dorrevik.UserAdapter;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.LoginNotifier;
import com.tencent.connect.common.AssistActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** QQ and Weibo login from the login entry page, the real-name page, the licence prompt and the entry page's modes. */
public class ThirdPartyLoginTest extends SdkTestCase {
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private Activity game;

    @Before
    public void startSdk() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        initSdk(game);
        QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
            public void onSuccess(UserInfo u) {
                heard.add("login " + u.getUID() + " " + u.getUserName());
            }

            public void onFailed(String msg, String trace) {
                heard.add("login failed");
            }

            public void onCancel() {
                heard.add("login cancel");
            }
        });
    }

    /** The init lists of login ways, as the init answer saves them. */
    private void ways(String regist, String login) {
        Gson gson = new Gson();
        DatabaseUtil.getInstance(game).saveThirdLists(
                gson.<List<ThirdRegistTO>>fromJson(regist, new TypeToken<List<ThirdRegistTO>>() {}.getType()),
                gson.<List<ThirdLoginTO>>fromJson(login, new TypeToken<List<ThirdLoginTO>>() {}.getType()));
    }

    private SdkActivity openLogin() {
        UserAdapter.getInstance().login(game);
        return Robolectric.buildActivity(SdkActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The Weibo icon opens the authorisation page (position 10, request 1003); the user signs in there and the page hands back its redirect. */
    private void weiboLogin(SdkActivity login, String weiboAccount) throws Exception {
        login.findViewById(ResourceIds.Id.weiboLoginIcon).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(10, started.intent.getIntExtra(SdkActivity.KEY_POSITION, -1));
        assertEquals(1003, started.requestCode & 0xffff);
        String page;
        try (InputStream in = new URL(started.intent.getStringExtra(SdkActivity.KEY_LINK) + "&account=" + weiboAccount).openStream()) {
            page = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
        Matcher redirect = Pattern.compile("url=(weiboconnect://[^\"]+)").matcher(page);
        assertTrue(redirect.find());
        SdkActivity authPage = Robolectric.buildActivity(SdkActivity.class, started.intent).setup().get();
        WebView web = authPage.findViewById(ResourceIds.Id.webView);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect.group(1)));
        assertTrue(authPage.isFinishing());
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(authPage).getResultIntent());
    }

    @Test
    public void qqLoginSignsInThroughTheQqClient() throws Exception {
        ways("[{\"type\":2,\"enabled\":true}]", "[]");
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        SdkActivity login = openLogin();
        login.findViewById(ResourceIds.Id.qqLoginIcon).performClick();
        assertTrue(shown(login, ResourceIds.Id.loginQqPage));
        login.findViewById(ResourceIds.Id.qqLoginButton).performClick();

        ShadowActivity.IntentForResult auth = shadowOf(login).getNextStartedActivityForResult();
        Activity client = Robolectric.buildActivity(AssistActivity.class, auth.intent).setup().get();
        shadowOf(login).receiveResult(auth.intent, shadowOf(client).getResultCode(), shadowOf(client).getResultIntent());
        advanceUntil(() -> heard.size() == 1);
        assertEquals("[login " + UserHashUtil.getUserHash(Util.getUserTO(login)) + " qq_20001]", heard.toString());
        assertEquals(2, Util.getUserTO(login).getLoginType());
    }

    @Test
    public void weiboLoginAndTheLinkPageGoThroughTheAuthorisationPage() throws Exception {
        ways("[]", "[{\"type\":3,\"enabled\":true},{\"type\":4,\"enabled\":true,\"link_url\":\"http://"
                + server.host() + "/sdk/oauth/weibo.html\"}]");
        SdkActivity login = openLogin();
        login.findViewById(ResourceIds.Id.shareIcon).performClick();
        assertEquals("http://" + server.host() + "/sdk/oauth/weibo.html?app_id=1001",
                shadowOf(login).getNextStartedActivityForResult().intent.getStringExtra(SdkActivity.KEY_LINK));

        weiboLogin(login, "weibo_fan");
        advanceUntil(() -> heard.size() == 1);
        assertEquals("[login " + UserHashUtil.getUserHash(Util.getUserTO(login)) + " sina_20001]", heard.toString());
        assertEquals(3, Util.getUserTO(login).getLoginType());
    }

    @Test
    public void emptyWeiboLoginAnswerShowsTheFailure() throws Exception {
        ways("[]", "[{\"type\":3,\"enabled\":true}]");
        server.route("/sdk/oauth/callback.do", request -> "");
        SdkActivity login = openLogin();
        weiboLogin(login, "weibo_fan");
        String failed = login.getString(ResourceIds.StringRes.loginFailed);
        advanceUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(heard.isEmpty());
    }

    @Test
    public void realNamePageSendsTheLoginAgain() throws Exception {
        ways("[]", "[{\"type\":3,\"enabled\":true}]");
        SdkActivity login = openLogin();
        weiboLogin(login, "cert_fan");
        advanceUntil(() -> shown(login, ResourceIds.Id.loginCertPage));
        ((EditText) login.findViewById(ResourceIds.Id.certRealName)).setText("张三");
        ((EditText) login.findViewById(ResourceIds.Id.certIdNumber)).setText("11010519491231002X");
        login.findViewById(ResourceIds.Id.certSubmit).performClick();
        advanceUntil(() -> heard.size() == 1);
        assertEquals("sina_20102", Util.getUserTO(login).getUserName());
    }

    @Test
    public void licencePromptGoesOnOnlyWhenAgreed() throws Exception {
        ways("[]", "[{\"type\":3,\"enabled\":true}]");
        SdkActivity login = openLogin();
        weiboLogin(login, "licence_fan");
        advanceUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("用户协议", ((TextView) prompt.findViewById(ResourceIds.Id.promptTitle)).getText().toString());
        prompt.findViewById(ResourceIds.Id.promptLeftButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(heard.isEmpty());

        weiboLogin(login, "licence_fan");
        advanceUntil(() -> ShadowDialog.getLatestDialog() != prompt && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(ResourceIds.Id.promptRightButton).performClick();
        advanceUntil(() -> heard.size() == 1);
        assertEquals("sina_20101", Util.getUserTO(login).getUserName());
    }

    @Test
    public void entryPageShowsTheEnabledWaysOfItsMode() throws Exception {
        ways("[{\"type\":1,\"enabled\":true},{\"type\":2,\"enabled\":true},{\"type\":3,\"enabled\":true}]",
                "[{\"type\":3,\"enabled\":true},{\"type\":4,\"enabled\":false}]");
        SdkActivity login = openLogin();
        int[] icons = {ResourceIds.Id.phoneLoginIcon, ResourceIds.Id.accountLoginIcon, ResourceIds.Id.qqLoginIcon,
                ResourceIds.Id.weiboLoginIcon, ResourceIds.Id.shareIcon};
        StringBuilder seen = new StringBuilder();
        ThirdPartyLoginFragment entry = ((LoginFragment) login.getFragment()).entryPage;
        for (int mode = -1; mode <= ThirdPartyLoginFragment.MODE_ALL; mode++) {
            if (mode >= 0) {
                entry.setMode(mode);
            }
            for (int icon : icons) {
                seen.append(shown(login, icon) ? 1 : 0);
            }
            seen.append(' ');
        }
        assertEquals("01110 01110 10110 11110 ", seen.toString());
    }
}
