package com.dorrevik.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrevik.SdkTestCase;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.data.SdkUrlBuilder;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.fragment.LoginFragment;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;
import com.dorrevik.widget.swipemenulistview.SwipeMenuListView;
import com.dorrevik.widget.verify.VerifyCodeDialog;
import com.dorrevik.widget.verify.VerifyDialog;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The login page's saved-accounts popup (pick, default, delete, remark) and its login verification and captcha. */
public class AccountTest extends SdkTestCase {
    private SdkActivity login;

    @Before
    public void openLoginPage() throws Exception {
        initSdk(Robolectric.buildActivity(Activity.class).setup().get());
        LoginFragment.accountRemarks.clear();
        DatabaseUtil db = DatabaseUtil.getInstance(RuntimeEnvironment.getApplication());
        for (String u : new String[]{"{\"user_id\":10003,\"user_name\":\"player_three\"}",
                "{\"user_id\":10002,\"user_name\":\"player_two\"}", "{\"user_id\":10001,\"user_name\":\"player_one\"}"}) {
            db.saveUser(new Gson().fromJson(u, UserTO.class));
            Thread.sleep(5);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SdkActivity.class).putExtra(SdkActivity.KEY_POSITION, 1);
        login = Robolectric.buildActivity(SdkActivity.class, intent).setup().get();
        waitFor(() -> LoginFragment.accountRemarks.size() == 3);
    }

    /** Opens the popup with the dropdown arrow and returns its list once its rows are laid out. */
    private SwipeMenuListView openPopup() throws Exception {
        login.findViewById(ResourceIds.Id.dj__id_login_dropdown).performClick();
        ShadowWindowManagerImpl wm = Shadow.extract(login.getWindowManager());
        View root = wm.getViews().get(wm.getViews().size() - 1);
        SwipeMenuListView list = (SwipeMenuListView) root.findViewById(ResourceIds.Id.account_list);
        waitFor(() -> list.getChildCount() == list.getCount());
        return list;
    }

    /** The row's swipe-menu item: 0 edit remark, 1 delete. */
    private static View menuItem(SwipeMenuListView list, int row, int index) {
        return ((ViewGroup) ((ViewGroup) list.getChildAt(row)).getChildAt(0)).getChildAt(index);
    }

    private String remarkOnServer(String id) {
        return server.seed().getAsJsonObject("account_security").getAsJsonObject(id).get("remark").getAsString();
    }

    /** Waits for the captcha page, then does its step: "submit" with the answer it shows, "wrong" with another, or "close". */
    private static void solveCaptcha(String step) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0) instanceof WebView);
        WebView page = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        Object bridge = shadowOf(page).getJavascriptInterface("gtBridge");
        if (step.equals("close")) {
            Method close = bridge.getClass().getMethod("close");
            close.setAccessible(true);
            close.invoke(bridge);
            return;
        }
        String html = new String(new URL(shadowOf(page).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher shown = Pattern.compile("<b id=\"code\">(\\d+)</b>").matcher(html);
        assertTrue(shown.find());
        Method submit = bridge.getClass().getMethod("submit", String.class);
        submit.setAccessible(true);
        submit.invoke(bridge, step.equals("wrong") ? "0" : shown.group(1));
    }

    private void typeAndLogin(String account, String password) {
        ((EditText) login.findViewById(ResourceIds.Id.dj__id_login_account)).setText(account);
        ((EditText) login.findViewById(ResourceIds.Id.dj__id_login_password)).setText(password);
        login.findViewById(ResourceIds.Id.dj__id_login_login).performClick();
        // A typed login is posted 1 ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void popupListsAccountsSetsDefaultAndFillsTheForm() throws Exception {
        SwipeMenuListView list = openPopup();
        assertEquals(View.INVISIBLE, login.findViewById(ResourceIds.Id.dj__id_login_login).getVisibility());
        View first = list.getChildAt(0);
        assertEquals("10001 主号 最近登录: 2026-12-17 20:15:30", text(first, ResourceIds.Id.account_id) + " "
                + text(first, ResourceIds.Id.account_remark) + " " + text(first, ResourceIds.Id.account_last_login));
        View third = list.getChildAt(2);
        assertEquals("player_three 暂无备注 最近登录: 无", text(third, ResourceIds.Id.account_name) + " "
                + text(list.getChildAt(1), ResourceIds.Id.account_remark) + " " + text(third, ResourceIds.Id.account_last_login));

        third.findViewById(ResourceIds.Id.account_default).performClick();
        assertEquals(10003L, Util.getFromSharedPreferences("dj__default_account", login, -1L));
        third.findViewById(ResourceIds.Id.account_default).performClick();
        assertEquals(-1L, Util.getFromSharedPreferences("dj__default_account", login, 0L));

        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals("10002", ((EditText) login.findViewById(ResourceIds.Id.dj__id_login_account)).getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(ResourceIds.Id.dj__id_login_login).getVisibility());
        assertTrue(login.findViewById(ResourceIds.Id.dj__id_login_account).isEnabled());
    }

    @Test
    public void deletingEveryAccountEmptiesTheForm() throws Exception {
        SwipeMenuListView list = openPopup();
        menuItem(list, 1, 1).performClick();
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("10003", text(list.getChildAt(1), ResourceIds.Id.account_id));
        assertEquals(2, DatabaseUtil.getUsers().size());
        menuItem(list, 0, 1).performClick();
        waitFor(() -> list.getChildCount() == 1);
        menuItem(list, 0, 1).performClick();

        assertTrue(DatabaseUtil.getUsers().isEmpty());
        assertEquals("", ((EditText) login.findViewById(ResourceIds.Id.dj__id_login_account)).getText().toString());
        assertEquals(View.GONE, login.findViewById(ResourceIds.Id.dj__id_login_dropdown).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(ResourceIds.Id.dj__id_login_login).getVisibility());
        assertFalse(list.isAttachedToWindow());
    }

    @Test
    public void remarkSaveAsksForTheCodeOrTheCaptchaFirst() throws Exception {
        SwipeMenuListView list = openPopup();
        menuItem(list, 1, 0).performClick();
        Dialog remark = ShadowDialog.getLatestDialog();
        assertEquals("请输入账户10002的备注信息，点确定保存", ((TextView) remark.findViewById(ResourceIds.Id.remark_title)).getText().toString());
        ((EditText) remark.findViewById(ResourceIds.Id.remark_input)).setText("练级号");
        remark.findViewById(ResourceIds.Id.remark_save).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof VerifyCodeDialog);
        Dialog code = ShadowDialog.getLatestDialog();
        assertEquals("验证码已发送至139****0002", ((TextView) code.findViewById(ResourceIds.Id.verifyCodeMessage)).getText().toString());
        code.cancel();
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        remark.findViewById(ResourceIds.Id.remark_save).performClick();
        waitFor(code::isShowing);
        ((EditText) code.findViewById(ResourceIds.Id.verifyCodeInput)).setText("135790");
        waitFor(() -> "练级号".equals(remarkOnServer("10002")));
        waitFor(() -> !remark.isShowing() && "练级号".equals(text(list.getChildAt(1), ResourceIds.Id.account_remark)));

        menuItem(list, 2, 0).performClick();
        Dialog remark2 = ShadowDialog.getLatestDialog();
        ((EditText) remark2.findViewById(ResourceIds.Id.remark_input)).setText("副号");
        remark2.findViewById(ResourceIds.Id.remark_save).performClick();
        solveCaptcha("close");
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        assertTrue(remark2.isShowing());
        remark2.findViewById(ResourceIds.Id.remark_save).performClick();
        solveCaptcha("submit");
        waitFor(() -> "副号".equals(remarkOnServer("10003")));
        waitFor(() -> !remark2.isShowing() && "副号".equals(text(list.getChildAt(2), ResourceIds.Id.account_remark)));
    }

    @Test
    public void remarkSaveThatCannotReachTheServerEnds() throws Exception {
        SwipeMenuListView list = openPopup();
        menuItem(list, 1, 0).performClick();
        Dialog remark = ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(ResourceIds.Id.remark_input)).setText("练级号");
        SdkUrlBuilder.host = "127.0.0.1:1"; // nothing listens there
        remark.findViewById(ResourceIds.Id.remark_save).performClick();
        waitFor(() -> "备注保存失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        assertTrue(remark.isShowing());
    }

    @Test
    public void loginVerificationCodeFinishesTheLogin() throws Exception {
        typeAndLogin("10002", "secret02");
        ViewGroup pages = (ViewGroup) login.findViewById(ResourceIds.Id.loginPages);
        waitFor(() -> pages.getChildAt(pages.getChildCount() - 1) instanceof VerifyDialog);
        View panel = pages.getChildAt(pages.getChildCount() - 1);
        assertEquals("账号10002需要验证身份，请输入发送到绑定手机的验证码", text(panel, ResourceIds.Id.dj__id_verify_account));
        ((EditText) panel.findViewById(ResourceIds.Id.dj__id_verify_code)).setText("000000");
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) panel.findViewById(ResourceIds.Id.dj__id_verify_code)).setText("135790");
        waitFor(() -> Util.getUserTO(login) != null);
        assertEquals(10002, Util.getUserTO(login).getUserId());
        assertNull(panel.getParent());
    }

    @Test
    public void loginCaptchaClosedClearsThePasswordSolvedLogsIn() throws Exception {
        typeAndLogin("10003", "secret03");
        solveCaptcha("close");
        EditText password = (EditText) login.findViewById(ResourceIds.Id.dj__id_login_password);
        waitFor(() -> password.getText().length() == 0);
        typeAndLogin("10003", "secret03");
        solveCaptcha("wrong");
        waitFor(() -> "验证未通过，请重试".equals(ShadowToast.getTextOfLatestToast()));
        solveCaptcha("submit");
        waitFor(() -> Util.getUserTO(login) != null);
        assertEquals(10003, Util.getUserTO(login).getUserId());
    }
}
