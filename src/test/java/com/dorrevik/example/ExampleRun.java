package com.dorrevik.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dorrevik.activity.SdkLoadActivity;
import com.dorrevik.data.SdkUrlBuilder;
import com.dorrevik.server.SdkServer;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.dorrevik.ActivityAdapter;
import com.quicksdk.apiadapter.dorrevik.SdkAdapter;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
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
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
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
