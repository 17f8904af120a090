/*
 * Wires a game activity to the EGSDK singleton: init and the login callback are set in onCreate,
 * startLogin triggers login, and each lifecycle and activity-result call is passed on so the SDK
 * sees the same events as the game. The callback stores its last code and user in public fields
 * for other code to poll.
 */
package com.rensara.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rensara.sdk.api.EGSDK;

/**
 * A plain game activity that uses the SDK the way a game does: init in onCreate, a login
 * callback, login(), and the lifecycle calls forwarded.
 */
public class GameActivity extends Activity {
    public static final String APP_ID = "1001";
    public static final String CHANNEL = "1";

    /**
     * -1 means no callback yet; callers reset it to -1 before an action and wait for 0.
     */
    public int lastLoginCode = -1;
    public EGSDK.UserInfo lastUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs before setLoginCallback, so the callback is in place before startLogin can be
        // called after onCreate.
        EGSDK.getInstance().init(this, APP_ID, "game-app-key", CHANNEL, "", savedInstanceState);
        EGSDK.getInstance().setLoginCallback(new EGSDK.LoginCallback() {
            @Override
            public void onLoginResult(int code, EGSDK.UserInfo userInfo) {
                lastLoginCode = code;
                lastUser = userInfo;
                System.out.println("game: login callback code=" + code
                        + (userInfo == null ? "" : " cp_uid=" + userInfo.cp_uid + " is_visitor=" + userInfo.is_visitor
                        + " is_account_bound=" + userInfo.is_account_bound + " is_email_bound=" + userInfo.is_email_bound));
            }
        });
    }

    public void startLogin() {
        EGSDK.getInstance().login();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EGSDK.getInstance().onStart();
    }

    @Override
    protected void onStop() {
        // The SDK is told of stop and destroy before super, and of start after super.
        EGSDK.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code is forwarded, including those of screens the SDK starts itself, such
        // as the achievements screen.
        EGSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        EGSDK.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        EGSDK.getInstance().destroy();
        super.onDestroy();
    }
}
