package com.dorrevik.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrevik.SdkTestCase;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.fragment.LoginFragment;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.Util;
import com.dorrevik.widget.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The saved-accounts popup of the login page: pick, default, delete, remark. */
public class AccountListPopupTest extends SdkTestCase {
    private SdkActivity login;

    @Before
    public void openLoginPage() throws Exception {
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
}
