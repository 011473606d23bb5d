package com.dorrevik.widget.welfare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.SdkTestCase;
import com.dorrevik.data.to.WelFareFundModelTO;
import com.dorrevik.data.to.WelFareGiftModelTO;
import com.dorrevik.data.to.WelFareMissionModelTO;
import com.dorrevik.data.to.WelFareTO;
import com.dorrevik.data.to.WelFareVipModelTO;
import com.dorrevik.fragment.BaseFragment;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.widget.IconSpan;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class WelFareControlsTest extends SdkTestCase {
    private static final Gson gson = new Gson();
    private final List<String> heard = new ArrayList<>();

    private static <T> T to(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    /** The activity, with the SDK started and the account logged in on the login screen. */
    private static Activity start(Class<? extends Activity> cls, String account, String password) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(cls).setup().get();
        initSdk(activity);
        login(activity, account, password);
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String clipboard(Context c) {
        return ((ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private WelFarePackageView gifts(Activity activity, String giftsJson) {
        WelFarePackageView view = new WelFarePackageView(activity);
        activity.setContentView(view);
        view.bindGifts(activity, (title, url, extra) -> heard.add(url),
                to("{show_type:2,title:'游戏礼包',gift_count:'5',gifts:[" + giftsJson + "]}", WelFareGiftModelTO.class));
        return view;
    }

    private static Dialog dialogAfterClick(View root, int id) throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        root.findViewById(id).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void giftPacksShowRowsByStateAndEmptyStates() throws Exception {
        Activity activity = start(Activity.class, "player_one", "secret01");
        WelFarePackageView view = gifts(activity, "{id:301,title:'新手礼包',content:'<b>钻石</b>',type:1,total_count:8,surplus_count:2},"
                + "{id:302,title:'预订礼包',content:'金币',type:2,surplus_count:12}");
        assertEquals("游戏礼包", text(view, ResourceIds.Id.welfare_package_title));
        assertEquals("全部5个礼包 >", text(view, ResourceIds.Id.welfare_package_count));
        assertEquals("新手礼包", text(view, ResourceIds.Id.welfare_gift_name_first));
        assertEquals("剩余25%", text(view, ResourceIds.Id.welfare_gift_percent_first));
        assertEquals(25, ((ProgressBar) view.findViewById(ResourceIds.Id.welfare_gift_progress_bar_first)).getProgress());
        assertEquals("25%", text(view, activity.getResources().getIdentifier("welfare_gift_bar_text_first", "id", activity.getPackageName())));
        assertEquals("抢号", text(view, ResourceIds.Id.welfare_gift_button_first));
        assertEquals("剩余：12", text(view, ResourceIds.Id.welfare_gift_status_second));
        assertEquals("预订", text(view, ResourceIds.Id.welfare_gift_button_second));
        view.setClickListener(v -> heard.add("list"));
        view.findViewById(ResourceIds.Id.welfare_package_header).performClick();
        assertEquals("[list]", heard.toString());

        WelFarePackageView empty = new WelFarePackageView(activity);
        empty.bindGifts(activity, null, to("{show_type:1,gift_count:'0',gifts:[]}", WelFareGiftModelTO.class));
        assertEquals(View.VISIBLE, empty.findViewById(ResourceIds.Id.welfare_package_empty_image).getVisibility());
        empty.bindGifts(activity, null, to("{show_type:2,gift_count:'0'}", WelFareGiftModelTO.class));
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void grabAndReserveOpenTheResultDialog() throws Exception {
        Activity activity = start(Activity.class, "player_one", "secret01");
        WelFarePackageView view = gifts(activity, "{id:301,title:'新手礼包',content:'钻石',type:1,total_count:8,surplus_count:2},"
                + "{id:302,title:'预订礼包',content:'金币',type:2}");
        Dialog dialog = dialogAfterClick(view, ResourceIds.Id.welfare_gift_button_first);
        assertEquals("抢号成功", text(dialog.getWindow().getDecorView(), ResourceIds.Id.gift_dialog_title));
        assertEquals("GRAB-0001", text(dialog.getWindow().getDecorView(), ResourceIds.Id.gift_dialog_code));
        dialog.findViewById(ResourceIds.Id.gift_dialog_copy_button).performClick();
        assertEquals("GRAB-0001", clipboard(activity));
        assertFalse(dialog.isShowing());
        assertEquals("礼包码：GRAB-0001", text(view, ResourceIds.Id.welfare_gift_status_first));
        assertEquals("复制", text(view, ResourceIds.Id.welfare_gift_button_first));
        view.findViewById(ResourceIds.Id.welfare_gift_button_first).performClick();
        assertEquals("GRAB-0001", clipboard(activity));

        dialog = dialogAfterClick(view, ResourceIds.Id.welfare_gift_button_second);
        assertEquals("预订成功", text(dialog.getWindow().getDecorView(), ResourceIds.Id.gift_dialog_title));
        assertEquals(View.VISIBLE, dialog.findViewById(ResourceIds.Id.gift_dialog_reserve_layout).getVisibility());
        assertEquals("已预订", text(view, ResourceIds.Id.welfare_gift_button_second));
    }

    @Test
    public void bindPhoneSoldOutLeftoverAndHeldCode() throws Exception {
        Activity activity = start(Activity.class, "player_four", "secret04");
        WelFarePackageView view = gifts(activity, "{id:301,content:'钻石',type:1,total_count:8,surplus_count:2}");
        Dialog dialog = dialogAfterClick(view, ResourceIds.Id.welfare_gift_button_first);
        assertEquals("绑定手机", text(dialog.getWindow().getDecorView(), ResourceIds.Id.gift_dialog_title));
        dialog.findViewById(ResourceIds.Id.gift_dialog_bind_phone_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[https://passport.example/security/phone/goBind.html]", heard.toString());

        activity = start(Activity.class, "player_one", "secret01");
        view = gifts(activity, "{id:302,content:'金币',type:1,total_count:8,surplus_count:0},{id:301,content:'钻石',type:5,score:10}");
        view.findViewById(ResourceIds.Id.welfare_gift_button_first).performClick();
        waitFor(() -> "礼包已被抢光".equals(ShadowToast.getTextOfLatestToast()));
        dialog = dialogAfterClick(view, ResourceIds.Id.welfare_gift_button_second);
        assertEquals("淘号成功", text(dialog.getWindow().getDecorView(), ResourceIds.Id.gift_dialog_title));
        assertEquals("OLD-0003", text(dialog.getWindow().getDecorView(), ResourceIds.Id.gift_dialog_leftover_code_3));
        dialog.findViewById(ResourceIds.Id.gift_dialog_leftover_copy_2).performClick();
        assertEquals("OLD-0002", clipboard(activity));
        assertEquals("淘号需10积分", text(view, ResourceIds.Id.welfare_gift_status_second));

        view = gifts(activity, "{id:303,content:'钻石',type:4,code:'HELD-7'}");
        view.findViewById(ResourceIds.Id.welfare_gift_button_first).performClick();
        assertEquals("HELD-7", clipboard(activity));
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        // a refused grab leaves the gift to be grabbed again
        view = gifts(activity, "{id:999,content:'钻石',type:1,total_count:8,surplus_count:2}");
        view.findViewById(ResourceIds.Id.welfare_gift_button_first).performClick();
        waitFor(() -> "领取失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        Toast failed = ShadowToast.getLatestToast();
        view.findViewById(ResourceIds.Id.welfare_gift_button_first).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != failed);
        assertEquals("领取失败，请稍后重试", ShadowToast.getTextOfLatestToast());

        // with three gifts the two shown still answer
        view = gifts(activity, "{id:303,content:'a',type:6},{id:302,content:'金币',type:2},{id:304,content:'b',type:6}");
        dialog = dialogAfterClick(view, ResourceIds.Id.welfare_gift_button_second);
        assertEquals("预订成功", text(dialog.getWindow().getDecorView(), ResourceIds.Id.gift_dialog_title));
    }

    @Test
    public void missionsShowRewardsAndCheckStatusOneRows() throws Exception {
        FragmentActivity activity = (FragmentActivity) start(FragmentActivity.class, "player_one", "secret01");
        BaseFragment fragment = new BaseFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "welfare").commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        WelFareMissionView view = new WelFareMissionView(fragment, activity);
        activity.setContentView(view);
        view.bindData(to("{count:3,title:'每日任务',missions:[{id:402,title:'登录游戏',status:1,rewards:[{type:1,value:10},{type:3,value:2}]},"
                + "{id:401,title:'分享',status:1,rewards:[]},{id:403,title:'充值',status:4,next_status:2,time:1700000000000,rewards:[{type:9,value:5}]}]}",
                WelFareMissionModelTO.class));
        view.setActionListener(new WelFareMissionView.MissionActionListener() {
            public void onItemClick(int index) {
                heard.add("item" + index);
            }

            public void onButtonClick(int index) {
                heard.add("button" + index);
            }
        });
        LinearLayout rows = view.findViewById(ResourceIds.Id.welfare_mission_container);
        assertEquals(3, rows.getChildCount());
        assertEquals("共3个任务 >", text(view, ResourceIds.Id.welfare_mission_summary));
        Spanned reward = (Spanned) ((TextView) rows.getChildAt(0).findViewById(ResourceIds.Id.welfare_mission_item_reward)).getText();
        assertEquals("type+ 10  type2  ", reward.toString());
        assertEquals(2, reward.getSpans(0, reward.length(), IconSpan.class).length);
        assertNotNull(reward.getSpans(0, 4, IconSpan.class)[0].getDrawable());
        View done = rows.getChildAt(2);
        assertEquals("领取奖励", text(done, ResourceIds.Id.welfare_mission_item_action));
        assertTrue(text(done, ResourceIds.Id.welfare_mission_item_time).startsWith("完成于11月"));
        done.findViewById(ResourceIds.Id.welfare_mission_item_action).performClick();
        view.showItemUnfinished(2);
        assertEquals("未完成", text(done, ResourceIds.Id.welfare_mission_item_action));

        rows.getChildAt(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> heard.contains("item0"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        rows.getChildAt(1).performClick();
        waitFor(() -> "您已完成任务，奖励将在五分钟内完成发放！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[button2, item0]", heard.toString());
    }

    @Test
    public void operationFundAndVipCardsBindAndClick() throws Exception {
        Activity activity = start(Activity.class, "player_one", "secret01");
        WelFareOperationView operation = new WelFareOperationView(activity);
        operation.bindData(to("{top_value:123456,bottom_value:5000,count:3,rate:0.8}", WelFareTO.class));
        assertEquals("12.3W", text(operation, ResourceIds.Id.welfare_operation_top_value));
        assertEquals("5000", text(operation, ResourceIds.Id.welfare_operation_bottom_value));
        assertEquals("3", text(operation, ResourceIds.Id.welfare_operation_count));
        assertEquals("8折", text(operation, ResourceIds.Id.welfare_operation_progress));
        operation.bindData(to("{top_value:100,count:0,remaining:150,rate:1}", WelFareTO.class));
        assertEquals("还差150元可领取", text(operation, ResourceIds.Id.welfare_operation_count));
        assertEquals("距下次领取", text(operation, ResourceIds.Id.welfare_operation_label));
        assertEquals(View.GONE, operation.findViewById(ResourceIds.Id.welfare_operation_progress).getVisibility());
        operation.setButtonClickListener(v -> heard.add("op"));
        operation.findViewById(ResourceIds.Id.welfare_operation_third_button).performClick();

        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        WelFareGameFundView fund = new WelFareGameFundView(activity);
        WelFareVIPView vip = new WelFareVIPView(activity);
        page.addView(fund);
        page.addView(vip);
        activity.setContentView(page);
        String url = "http://" + server.host() + "/files/screen.png";
        fund.loadImage(to("{image_url:'" + url + "'}", WelFareFundModelTO.class), ResourceIds.Drawable2.welfare_reward_type1);
        vip.bindData(to("{title:'VIP特权',description:'专属客服',image_url:'" + url + "'}", WelFareVipModelTO.class),
                ResourceIds.Drawable2.welfare_reward_type2);
        assertEquals("VIP特权", text(vip, ResourceIds.Id.welfare_vip_title));
        assertEquals("专属客服", text(vip, ResourceIds.Id.welfare_vip_desc));
        advanceUntil(() -> fund.getImage().getDrawable() instanceof BitmapDrawable
                && vip.getImage().getDrawable() instanceof BitmapDrawable);
        fund.setImageClickListener(v -> heard.add("fund"));
        vip.setImageClickListener(v -> heard.add("vip"));
        fund.getImage().performClick();
        vip.getImage().performClick();
        assertEquals("[op, fund, vip]", heard.toString());
    }
}
