package com.dorrevik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorrevik.SdkTestCase;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.UserHashUtil;
import com.dorrevik.util.Util;
import com.dorrevik.widget.verify.VerifyDialog;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.dorrevik.UserAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Login from the game's call to its notifier, the saved account, the web links, logout and the role. */
public class LoginTest extends SdkTestCase {
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private Activity game;

    @Before
    public void startSdk() throws Exception {
        LoginFragment.loginRetryCount = 0;
        game = Robolectric.buildActivity(Activity.class).setup().get();
        initSdk(game);
        QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
            public void onSuccess(UserInfo u) {
                heard.add("login " + u.getUID() + " " + u.getUserName() + " " + (u.getToken() != null));
            }

            public void onFailed(String msg, String trace) {
                heard.add("login failed");
            }

            public void onCancel() {
                heard.add("login cancel");
            }
        }).setLogoutNotifier(new LogoutNotifier() {
            public void onSuccess() {
                heard.add("logout");
            }

            public void onFailed(String msg, String trace) {
                heard.add("logout failed " + msg);
            }
        });
    }

    /** The game's login call opens the login screen (SdkActivity position 1). */
    private SdkActivity openLogin() {
        UserAdapter.getInstance().login(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra(SdkActivity.KEY_POSITION, -1));
        return Robolectric.buildActivity(SdkActivity.class, intent).setup().get();
    }

    private static void type(Activity a, String account, String password) {
        ((EditText) a.findViewById(ResourceIds.Id.dj__id_login_account)).setText(account);
        ((EditText) a.findViewById(ResourceIds.Id.dj__id_login_password)).setText(password);
        a.findViewById(ResourceIds.Id.dj__id_login_login).performClick();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private SdkActivity loginAs(String account, String password) throws Exception {
        SdkActivity login = openLogin();
        login.findViewById(ResourceIds.Id.accountLoginIcon).performClick();
        type(login, account, password);
        advanceUntil(() -> heard.size() == 1);
        return login;
    }

    @Test
    public void loginFromTheEntryPageReachesTheLoginNotifier() throws Exception {
        SdkActivity login = openLogin();
        assertTrue(shown(login, ResourceIds.Id.loginEntryPage));
        assertFalse(shown(login, ResourceIds.Id.qqLoginIcon));
        login.findViewById(ResourceIds.Id.accountLoginIcon).performClick();
        assertTrue(shown(login, ResourceIds.Id.loginAccountPage));
        type(login, "player_one", "secret01");
        advanceUntil(() -> heard.size() == 1);

        UserTO user = Util.getUserTO(login);
        assertEquals(10001, user.getUserId());
        assertEquals("[login " + UserHashUtil.getUserHash(user) + " player_one true]", heard.toString());
        assertEquals("player_one", UserAdapter.getInstance().getUserInfo(game).getUserName());
        assertTrue(login.isFinishing());
        assertEquals(10001, DatabaseUtil.getUsers().get(0).getUserId());
        // the work after a login: the day's sign-in opens
        advanceUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(SignFragment.POSITION, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getIntExtra(SdkActivity.KEY_POSITION, -1));
    }

    @Test
    public void advAfterLoginShowsAndClosingItEndsTheLogin() throws Exception {
        server.seed().getAsJsonObject("init").add("advs", JsonParser.parseString("[{\"id\":12,\"type\":2,"
                + "\"url\":\"https://promo.example/w\",\"name\":\"登录有礼\",\"image_url\":\"/files/adv.png\"}]"));
        initSdk(game);
        SdkActivity login = loginAs("player_one", "secret01");
        assertTrue(heard.get(0).endsWith("player_one true"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Dialog adv = ShadowDialog.getLatestDialog();
        assertTrue(adv.isShowing());
        assertFalse(login.isFinishing());
        adv.findViewById(ResourceIds.Id.advClose).performClick();
        advanceUntil(login::isFinishing);
        advanceUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(SignFragment.POSITION, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getIntExtra(SdkActivity.KEY_POSITION, -1));
    }

    @Test
    public void inputChecksAnswerCodesAndCancel() throws Exception {
        SdkActivity login = openLogin();
        login.findViewById(ResourceIds.Id.accountLoginIcon).performClick();
        type(login, "", "secret01");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        type(login, "player_one", "12345");
        assertEquals("密码长度为6-16位", ShadowToast.getTextOfLatestToast());
        type(login, "player_one", "wrong-pass");
        advanceUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(login, ResourceIds.Id.loginAccountPage));

        ViewGroup pages = (ViewGroup) login.findViewById(ResourceIds.Id.loginPages);
        DatabaseUtil.getInstance(game).saveUser(new Gson().fromJson("{\"user_id\":10002,\"user_name\":\"player_two\"}", UserTO.class));
        type(login, "player_two", "secret02");
        advanceUntil(() -> pages.getChildAt(pages.getChildCount() - 1) instanceof VerifyDialog);
        login.onBackPressed();
        type(login, "player_three", "secret03");
        advanceUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(heard.isEmpty());

        login.findViewById(ResourceIds.Id.loginClose).performClick();
        advanceUntil(() -> heard.size() == 1);
        assertEquals("[login cancel]", heard.toString());
        assertTrue(login.isFinishing());
    }

    @Test
    public void networkFailuresAreRetriedThriceThenReported() throws Exception {
        final int[] hits = new int[1];
        server.route("/sdk/login.do", request -> {
            hits[0]++;
            throw new IllegalStateException("down");
        });
        SdkActivity login = openLogin();
        login.findViewById(ResourceIds.Id.accountLoginIcon).performClick();
        type(login, "player_one", "secret01");
        advanceUntil(() -> heard.size() == 1);
        assertEquals(4, hits[0]);
        assertEquals("[login failed]", heard.toString());
        assertEquals("网络异常，登录失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertEquals("网络异常，登录失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedAccountLogsInByItself() throws Exception {
        loginAs("player_one", "secret01");
        DatabaseUtil.getInstance(game).saveUser(new Gson().fromJson("{\"user_id\":10004,\"user_name\":\"player_four\"}", UserTO.class));
        Util.sharedPreferencesSave("dj__default_account", 10001L, game);
        Util.cleanUserTO(game);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        SdkActivity login = openLogin();
        assertEquals("10001", ((EditText) login.findViewById(ResourceIds.Id.dj__id_login_account)).getText().toString());
        advanceUntil(() -> heard.size() == 2);
        assertEquals(heard.get(0), heard.get(1));
        assertEquals("主号", LoginFragment.accountRemarks.get(10001L).getRemark());
    }

    @Test
    public void forgotPasswordOpensTheHelpPage() throws Exception {
        SdkActivity login = openLogin();
        login.findViewById(ResourceIds.Id.accountLoginIcon).performClick();
        login.findViewById(ResourceIds.Id.dj__id_login_forgot_pw).performClick();
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(10, page.getIntExtra(SdkActivity.KEY_POSITION, -1));
        assertTrue(page.getStringExtra(SdkActivity.KEY_LINK).contains("findPassWord"));
        assertEquals("找回密码", page.getStringExtra("_title"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void userWithAWebPageGetsItsLinkAfterLogin() throws Exception {
        SdkActivity login = loginAs("player_four", "secret04");
        assertTrue(shown(login, ResourceIds.Id.loginNotice));
        assertFalse(login.isFinishing());
        login.findViewById(ResourceIds.Id.loginNoticeLink).performClick();
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(10, page.getIntExtra(SdkActivity.KEY_POSITION, -1));
        assertEquals(Util.getUserTO(login).getWebUrl(), page.getStringExtra(SdkActivity.KEY_LINK));
        assertTrue(login.isFinishing());
    }

    @Test
    public void logoutReachesTheLogoutNotifier() throws Exception {
        loginAs("player_one", "secret01");
        UserAdapter.getInstance().logout(game);
        advanceUntil(() -> heard.size() == 2);
        assertEquals("logout", heard.get(1));
        assertNull(Util.getUserTO(game));
        UserAdapter.getInstance().logout(game);
        advanceUntil(() -> heard.size() == 3);
        assertEquals("logout failed not logged in", heard.get(2));
    }

    @Test
    public void roleIsPostedForTheUser() throws Exception {
        loginAs("player_one", "secret01");
        UserAdapter.getInstance().setGameRoleInfo(game, new GameRoleInfo("s1", "Server 1", "r9", "Hero", "12", "1700000000"), true);
        advanceUntil(() -> server.seed().getAsJsonObject("accounts").getAsJsonObject("10001").has("role"));
        assertEquals("Hero", server.seed().getAsJsonObject("accounts").getAsJsonObject("10001").getAsJsonObject("role")
                .get("role_name").getAsString());
        assertEquals("1700000000000", server.seed().getAsJsonObject("accounts").getAsJsonObject("10001")
                .getAsJsonObject("role").get("role_ctime").getAsString());
    }
}
