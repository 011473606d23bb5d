package com.dorrevik.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quicksdk.apiadapter.dorrevik.ActivityAdapter;
import com.quicksdk.apiadapter.dorrevik.ExtendAdapter;
import com.quicksdk.apiadapter.dorrevik.PayAdapter;
import com.quicksdk.apiadapter.dorrevik.SdkAdapter;
import com.quicksdk.apiadapter.dorrevik.UserAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

/**
 * The example game's activity: it forwards its lifecycle to the channel's adapters and inits the
 * channel, as the QuickSDK host does for a game.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityAdapter.getInstance().onCreate(this);
        SdkAdapter.getInstance().init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityAdapter.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        ActivityAdapter.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ActivityAdapter.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityAdapter.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    /** The game's login button: the channel's login screen opens; the login notifier hears the end. */
    public void login() {
        UserAdapter.getInstance().login(this);
    }

    /** The player enters a server with a role: the game reports it. */
    public void enterGame() {
        UserAdapter.getInstance().setGameRoleInfo(this, new GameRoleInfo("1", "一区", "r1001", "勇者", "10", "1700000000"), true);
    }

    public void logout() {
        UserAdapter.getInstance().logout(this);
    }

    /** The player buys 3 gems for 6.0: the channel's pay page opens; the pay notifier hears the end. */
    public void pay() {
        PayAdapter.getInstance().pay(this, "order-1", "cp-1|ext-1|6.0|r1001@@@extra-1", new OrderInfo("cp-1", "Gem", 3),
                new GameRoleInfo("1", "一区", "r1001", "勇者", "10", "1700000000"));
    }

    public void showToolbar() {
        SdkAdapter.getInstance().showToolbar();
    }

    public void hideToolbar() {
        SdkAdapter.getInstance().hideToolbar();
    }

    /** The game's member center button (channel function 102). */
    public void memberCenter() {
        if (ExtendAdapter.getInstance().isFunctionSupported(102)) {
            ExtendAdapter.getInstance().callFunction(this, 102);
        }
    }
}
