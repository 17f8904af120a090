/*
 * Walks the example game through a full session and prints each step. It logs in, then calls
 * switchAccount, which opens NewMainDialogActivity, and lists that screen's four entry buttons. It
 * then logs in as a guest by clicking one of them. Each login is awaited through
 * GameActivity.lastLoginCode, and the last step checks that the guest's cp_uid matches the account
 * the server recorded for the logged-in uid.
 */
package com.rensara.example;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensara.sdk.SdkTestBase;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.utils.EGPreference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the example game against the platform server stand-in (started by SdkTestBase,
 * which also sets eg.sdk.server and launches GameActivity) and prints what each step shows.
 */
public class StartExample extends SdkTestBase {

    @Test
    public void runGame() throws Exception {
        System.out.println("server stand-in at " + server.baseUrl());
        // Prints config saved during GameActivity's init, with the key cut to 24 characters.
        System.out.println("config saved at init: googleKey=" + EGPreference.getCfgGoogleKey(game).substring(0, 24)
                + "... thirdpay=" + EGPreference.getCfgThirdPay(game));

        System.out.println("game: login()");
        game.startLogin();
        waitFor(() -> game.lastLoginCode == 0);
        System.out.println("toast: " + toast());

        System.out.println("game: switchAccount()");
        EGSDK.getInstance().switchAccount();
        // launchNext is given the expected class, NewMainDialogActivity, and the Action extra
        // printed below shows which screen it opened.
        NewMainDialogActivity dialog = launchNext(game, NewMainDialogActivity.class);
        settle();
        System.out.println("screen: " + dialog.getIntent().getStringExtra("Action"));
        for (String id : new String[]{"eg_new_entry_login_eg_ll", "eg_new_entry_login_fb_ll",
                "eg_new_entry_login_gp_ll", "eg_new_entry_login_guest_ll"}) {
            View button = view(dialog, id);
            System.out.println("  button " + id + " \"" + label(button) + "\" background=" + (button.getBackground() != null));
        }

        System.out.println("player grants storage permission and clicks the guest button");
        // The permission is granted through the Robolectric application shadow before the click.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Resetting to -1 makes waitFor wait for the guest login's callback instead of passing on
        // the earlier login's 0.
        game.lastLoginCode = -1;
        view(dialog, "eg_new_entry_login_guest_ll").performClick();
        waitFor(() -> game.lastLoginCode == 0);
        System.out.println("toast: " + toast());
        assertTrue(game.lastUser.is_visitor);
        long uid = Long.parseLong(EGLoginMgr.getInstance().getUserInfo().longUid);
        // longUid is a decimal string. Parsed, it keys the server's account lookup, whose cpUid
        // must equal the cp_uid the game was handed.
        assertEquals(String.valueOf(server.findAccount(uid).cpUid), game.lastUser.cp_uid);
    }

    private static String label(View view) {
        // A TextView's text, even empty, ends the search at that view. In a group, an empty result
        // moves on to the next child, so the label is the first non-empty text found depth-first,
        // or "" if there is none.
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = label(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty())
                    return text;
            }
        return "";
    }
}
