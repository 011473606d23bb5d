package com.dorrevik.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevik.Dorrevik;
import com.dorrevik.SdkTestCase;
import com.dorrevik.activity.SdkLoadActivity;
import com.dorrevik.data.to.QQGroup;
import com.dorrevik.util.ResourceIds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class OtherDialogsTest extends SdkTestCase {

    @Test
    public void qqGroupTextAndConfirmDialogsShowAndAnswer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResourceIds.init(activity);

        List<QQGroup> groups = new Gson().fromJson("[{\"groupName\":\"玩家一群\",\"intro\":\"新手交流\"},"
                + "{\"groupName\":\"玩家二群\",\"intro\":\"活动通知\"}]", new TypeToken<List<QQGroup>>() { }.getType());
        QQGroupDialog qq = new QQGroupDialog(activity, groups);
        final List<Integer> picked = new ArrayList<Integer>();
        qq.setItemClickListener((parent, view, position, id) -> picked.add(position));
        final List<View> actions = new ArrayList<View>();
        qq.setActionButton("关闭", actions::add);
        qq.setHeading("加入QQ群");
        qq.show();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) qq.findViewById(ResourceIds.Id.qqGroupList);
        View row = list.getAdapter().getView(1, null, list);
        Button name = (Button) row.findViewById(ResourceIds.Id.qqGroupItemButton);
        assertEquals("玩家二群", name.getText().toString());
        assertEquals("活动通知", ((TextView) row.findViewById(ResourceIds.Id.qqGroupItemIntro)).getText().toString());
        name.performClick();
        row.findViewById(ResourceIds.Id.qqGroupItemIntro).performClick();
        assertEquals("[1, 1]", picked.toString());
        Button action = (Button) qq.findViewById(ResourceIds.Id.qqGroupAction);
        assertEquals("关闭", action.getText().toString());
        action.performClick();
        assertEquals(1, actions.size());
        assertTrue(qq.isShowing());
        assertEquals(View.GONE, qq.findViewById(ResourceIds.Id.qqGroupConfirm).getVisibility());

        TextDialog text = new TextDialog(activity);
        text.setMessage(null);
        TextView message = (TextView) text.findViewById(ResourceIds.Id.textDialogMessage);
        assertEquals("请稍候…", message.getText().toString());
        text.setMessage("领取中");
        assertEquals("领取中", message.getText().toString());

        ConfirmDialog2 confirm = new ConfirmDialog2(activity, ResourceIds.Style.commonDialog);
        final List<Integer> answers = new ArrayList<Integer>();
        confirm.setClickListener((dialog, which) -> answers.add(which));
        confirm.show();
        confirm.findViewById(ResourceIds.Id.confirmOk).performClick();
        assertEquals("[" + DialogInterface.BUTTON_POSITIVE + "]", answers.toString());
        assertTrue(confirm.isShowing());
        confirm.findViewById(ResourceIds.Id.confirmCancel).performClick();
        assertFalse(confirm.isShowing());
    }

    @Test
    public void restartButtonEndsTheGameAndStartsTheLauncherAgain() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        initSdk(game);
        Dorrevik.getInstance().resume(game);
        while (shadowOf(game).getNextStartedActivity() != null) {
        }
        RestartGameDialog dialog = new RestartGameDialog(game, ResourceIds.Style.commonDialog);
        dialog.show();
        dialog.findViewById(ResourceIds.Id.restartButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
        assertEquals(SdkLoadActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }
}
