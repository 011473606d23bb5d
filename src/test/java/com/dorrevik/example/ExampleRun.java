package com.dorrevik.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorrevik.activity.SdkActivity;
import com.dorrevik.activity.SdkLoadActivity;
import com.dorrevik.data.SdkUrlBuilder;
import com.dorrevik.server.SdkServer;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.dorrevik.ActivityAdapter;
import com.quicksdk.apiadapter.dorrevik.SdkAdapter;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.entity.TradeInfo;
import com.quicksdk.utility.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The example: plays the QuickSDK host for a game under Robolectric. It starts the stand-in
 * server, launches the splash as the launcher would, goes on into the game activity and makes the
 * game's calls, printing what each notifier hears and saving each SDK screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        SdkServer server = new SdkServer(0).start();
        SdkUrlBuilder.host = server.host();
        try {
            AppConfig.getInstance().setConfigValue("quicksdk_channel_name", "dorrevik");
            ActivityAdapter.getInstance().onApplicationInit(RuntimeEnvironment.getApplication());
            QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
                public void onSuccess() {
                    System.out.println("init notifier: success");
                }

                public void onFailed(String msg, String trace) {
                    System.out.println("init notifier: failed " + msg);
                }
            }).setExitNotifier(new ExitNotifier() {
                public void onSuccess() {
                    System.out.println("exit notifier: success");
                }
            });

            ActivityController<SdkLoadActivity> splash = Robolectric.buildActivity(SdkLoadActivity.class).setup();
            save("splash", splash.get().getWindow().getDecorView());
            waitFor(() -> splash.get().isFinishing());
            Intent game = shadowOf(splash.get()).getNextStartedActivity();
            System.out.println("splash started " + game.getComponent().getClassName() + " with result "
                    + game.getStringExtra("result"));
            ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, game).setup();
            GameActivity activity = controller.get();

            final boolean[] loggedIn = new boolean[2];
            QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
                public void onSuccess(UserInfo user) {
                    System.out.println("login notifier: success uid " + user.getUID() + " name " + user.getUserName());
                    loggedIn[0] = true;
                }

                public void onFailed(String msg, String trace) {
                    System.out.println("login notifier: failed " + msg);
                }

                public void onCancel() {
                    System.out.println("login notifier: cancel");
                }
            }).setLogoutNotifier(new LogoutNotifier() {
                public void onSuccess() {
                    System.out.println("logout notifier: success");
                    loggedIn[1] = true;
                }

                public void onFailed(String msg, String trace) {
                    System.out.println("logout notifier: failed " + msg);
                }
            });
            activity.login();
            SdkActivity login = Robolectric.buildActivity(SdkActivity.class, shadowOf(activity).getNextStartedActivity())
                    .setup().get();
            closeAdv("login-adv", login);
            save("login-entry", login.getWindow().getDecorView());
            login.findViewById(id(login, "accountLoginIcon")).performClick();
            ((EditText) login.findViewById(id(login, "dj__id_login_account"))).setText("player_one");
            ((EditText) login.findViewById(id(login, "dj__id_login_password"))).setText("secret01");
            save("login-account", login.getWindow().getDecorView());
            login.findViewById(id(login, "dj__id_login_login")).performClick();
            waitFor(() -> loggedIn[0]);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            closeAdv("login-done-adv", login);
            activity.enterGame();
            waitFor(() -> server.seed().getAsJsonObject("accounts").getAsJsonObject("10001").has("role"));
            System.out.println("role reported: " + server.seed().getAsJsonObject("accounts").getAsJsonObject("10001").get("role"));

            activity.showToolbar();
            save("game-with-icon", activity.getWindow().getDecorView());
            QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
                public void onSuccess(TradeInfo tradeInfo) {
                    System.out.println("pay notifier: success " + tradeInfo.gameOrderID);
                }

                public void onFailed(String cpOrderId, String msg, String trace) {
                    System.out.println("pay notifier: failed " + cpOrderId + " " + msg);
                }

                public void onCancel() {
                    System.out.println("pay notifier: cancel");
                }
            });
            activity.pay();
            ActivityController<SdkActivity> pay = Robolectric.buildActivity(SdkActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup();
            save("pay", pay.get().getWindow().getDecorView());
            pay.pause().stop().destroy();
            activity.memberCenter();
            ActivityController<SdkActivity> center = Robolectric.buildActivity(SdkActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup();
            save("member-center", center.get().getWindow().getDecorView());
            center.pause().stop().destroy();
            activity.hideToolbar();
            activity.logout();
            waitFor(() -> loggedIn[1]);

            SdkAdapter.getInstance().exit(activity);
            Dialog exit = ShadowDialog.getLatestDialog();
            save("exit", exit.getWindow().getDecorView());
            exit.findViewById(activity.getResources().getIdentifier("promptRightButton", "id", activity.getPackageName()))
                    .performClick();
            controller.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Saves the adv dialog the login screen shows, once its picture has come, and closes it. */
    private static void closeAdv(String name, Activity login) throws Exception {
        Dialog adv = ShadowDialog.getLatestDialog();
        ImageView image = (ImageView) adv.findViewById(id(login, "advImage"));
        waitFor(() -> image.getDrawable() != null);
        save(name, adv.getWindow().getDecorView());
        adv.findViewById(id(login, "advClose")).performClick();
    }

    private static int id(Activity a, String name) {
        return a.getResources().getIdentifier(name, "id", a.getPackageName());
    }

    private static void save(String name, View view) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 480, 800);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: target/screens/" + name + ".png");
    }
}
