/*
 * Exercises EGSDK from init through the login paths to logout, driving the real screens of
 * NewMainDialogActivity and the account records of server. Screens are reached through entry,
 * which logs in as a guest when needed and then calls switchAccount, and through loginForm, which
 * goes on to the account form. Login results are read from game.lastLoginCode, which helpers set
 * to -1 before an attempt, so a later 0 can only come from that attempt. click clears
 * LoginNewLoginFragment's repeat guard before a press and settles afterwards. grant, positive and
 * latestDialog drive the permission prompts and their dialogs.
 */
package com.rensara.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.rensara.example.GameActivity;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.TokenInfo;
import com.rensara.sdk.fragment.LoginFindPwdByEmailFragment;
import com.rensara.sdk.fragment.LoginNewLoginFragment;
import com.rensara.sdk.fragment.LoginRegNewFragment;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.sdk.third.ThirdCodeHelper;
import com.rensara.sdk.third.google.Gp;
import com.rensara.server.PlatformServer;
import com.rensara.utils.EGFileUtils;
import com.rensara.utils.EGParserJson;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Init, every way to log in, auto-login, switch account, logout, lifecycle. */
public class LoginTest extends SdkTestBase {
    /**
     * Entry-screen buttons need this permission; entry(true) grants it so they go on without a
     * prompt.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    /**
     * An array so the callback lambda can write to it; -1 means no result has come.
     */
    private final int[] permCode = {-1};
    private final EGSDK.PermissionResultCallback permCb = code -> permCode[0] = code;

    @Test
    public void initStoresIdsFetchesConfigAndInitialisesThirdParties() throws Exception {
        EGSDKImpl sdk = EGSDKImpl.getInstance();
        // Compares three ids in one string, so a mismatch shows all of them.
        assertEquals(GameActivity.APP_ID + GameActivity.CHANNEL + "game-app-key", sdk.getAppId() + sdk.CHANNEL_ID + sdk.APPKEY);
        // Reads 1 after the init that ran before this test; the second init below raises it to 2.
        assertEquals(1, EGPreference.getAdCount(game));
        assertTrue(FacebookSdk.isInitialized());
        server.setGoogleKey("key-2");
        server.setConfigParam("thirdpay", "yes");
        EGSDK.getInstance().init(game, GameActivity.APP_ID, "game-app-key", GameActivity.CHANNEL, "", null);
        // Config comes back later, so the wait covers both the new Google key and the thirdpay
        // parameter.
        waitFor(() -> "key-2".equals(EGPreference.getCfgGoogleKey(game)) && "yes".equals(EGPreference.getCfgThirdPay(game)));
        assertEquals(2, EGPreference.getAdCount(game));
    }

    @Test
    public void initWithPermissionWaitsForGrantOrSettings() throws Exception {
        // The app id is stored at once, but init is held back until the permission question is
        // settled, as the ad count staying at 1 shows.
        EGSDK.getInstance().initWithRequestPermission(game, "2002", "k", "7", "", null, CAMERA);
        assertEquals("2002", EGSDKImpl.getInstance().getAppId());
        assertEquals(1, EGPreference.getAdCount(game));
        positive(latestDialog());
        // Accepting the explanation dialog makes the system request with code 200.
        assertEquals(200, shadowOf(game).getLastRequestedPermission().requestCode);
        // denied with "don't ask again": go-to-settings dialog; granted there, the resume inits once
        EGSDK.getInstance().onRequestPermissionsResult(game, 200, CAMERA, new int[]{-1}, permCb);
        // The request is denied with -1 here, so the SDK shows its go-to-settings dialog, held in
        // EGSDKMgr.cpResumeDialog.
        AlertDialog settings = EGSDKMgr.cpResumeDialog;
        assertTrue(settings.isShowing());
        positive(settings);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
        grant(CAMERA);
        EGSDK.getInstance().onPermissionResume(CAMERA);
        // The repeated resume does nothing more: the ad count ends at 2, not 3.
        EGSDK.getInstance().onPermissionResume(CAMERA);
        assertEquals(2, EGPreference.getAdCount(game));
        assertEquals(0, permCode[0]);
        assertFalse(settings.isShowing());
        // granted at the system prompt: full init and the game's permission callback with 0
        permCode[0] = -1;
        EGSDK.getInstance().onRequestPermissionsResult(game, 200, CAMERA, new int[]{0}, permCb);
        // A grant at the system prompt runs init straight away and passes 0 to the game's
        // callback.
        assertEquals(3, EGPreference.getAdCount(game));
        assertEquals(0, permCode[0]);
    }

    /** The permission result rule: explanation dialog, system request, grant (one result) → the login goes on. */
    @Test
    public void entryButtonGoesOnAfterStoragePermissionIsGranted() throws Exception {
        NewMainDialogActivity dialog = entry(false);
        click(dialog, "eg_new_entry_login_eg_ll");
        positive(latestDialog());
        int code = shadowOf(dialog).getLastRequestedPermission().requestCode;
        // The support library packs a fragment's request index above the low 16 bits, so only
        // those bits are compared. For example, 200 from request index 0 arrives as 65736.
        assertEquals(200, code & 0xffff);
        grant(STORAGE);
        // The full code goes back through the activity, so it can be routed to the fragment that
        // asked.
        dialog.onRequestPermissionsResult(code, new String[]{STORAGE}, new int[]{0});
        settle();
        assertTrue(current(dialog) instanceof LoginNewLoginFragment);
    }

    @Test
    public void accountLoginChecksInputAndRemembersAccount() throws Exception {
        server.addAccount("player1", "secret1");
        NewMainDialogActivity dialog = loginForm();
        // Each row is a name, a password and the expected hint: an empty name, a one-character
        // name and a 31-character name.
        String[][] bad = {{"", "x", "eg_string_user_hint_name_empty"}, {"p", "secret1", "eg_string_user_hint_name_short"},
                {"p234567890123456789012345678901", "secret1", "eg_string_user_hint_name_long"}};
        for (String[] b : bad) {
            fill(dialog, "eg_new_account_login_username", b[0], "eg_new_account_login_pwd", b[1]);
            click(dialog, "eg_new_account_login_eglogin");
            // Read right after the click, with no wait: these checks happen on the form, before
            // any server call.
            assertEquals(str(dialog, b[2]), toast());
        }
        fill(dialog, "eg_new_account_login_username", "player1", "eg_new_account_login_pwd", "secret1");
        click(dialog, "eg_new_account_login_eglogin");
        waitFor(() -> game.lastLoginCode == 0);
        assertEquals(welcome("player1"), toast());
        assertFalse(game.lastUser.is_visitor);
        assertEquals(String.valueOf(server.findAccount("player1").cpUid), game.lastUser.cp_uid);
        // The remembered password is the MD5 of what was typed, not the text itself.
        assertEquals(EGUtil.md5("secret1"), AccountMgr.getInstance().getDefault().new_pwd);

        // the drop-down lists the remembered accounts; a picked one logs in with "********"
        AccountMgr.getInstance().addDefault(new AccountMgr.Account("other2", "", "", "0"));
        NewMainDialogActivity form = loginForm();
        assertEquals("other2", text(form, "eg_new_account_login_username"));
        click(form, "eg_new_egaccount_list_image_btn");
        // popupWindow is private to the fragment and is read through reflection.
        ListView list = (ListView) ((PopupWindow) field(current(form), "popupWindow")).getContentView();
        assertEquals(2, list.getAdapter().getCount());
        list.getAdapter().getView(1, null, list).findViewById(RUtils.getViewId(form, "eg_new_login_list_account_tv")).performClick();
        // Picking a remembered account fills in eight asterisks. The login then goes through as
        // player1, which stays the default.
        assertEquals("********", text(form, "eg_new_account_login_pwd"));
        click(form, "eg_new_account_login_eglogin");
        waitFor(() -> game.lastLoginCode == 0);
        assertEquals("player1", AccountMgr.getInstance().getDefault().account);
    }

    @Test
    public void typedEightAsterisksAreThePassword() throws Exception {
        // Typed by hand, "********" is sent as the real password, unlike the asterisks filled in
        // from the drop-down.
        server.addAccount("starry1", "********");
        NewMainDialogActivity dialog = loginForm();
        fill(dialog, "eg_new_account_login_username", "starry1", "eg_new_account_login_pwd", "********");
        click(dialog, "eg_new_account_login_eglogin");
        waitFor(() -> game.lastLoginCode == 0);
        assertEquals(String.valueOf(server.findAccount("starry1").cpUid), game.lastUser.cp_uid);
    }

    @Test
    public void eachTokenKeepsItsOwnValues() throws Exception {
        // Parsing a second token must leave the first object's values untouched; a null input
        // gives code -1 and no id.
        String json = "{\"code\":0,\"result\":{\"access_token\":{\"id\":\"%s\",\"uid\":\"%s\","
                + "\"expireTime\":\"2000\",\"createTime\":\"1000\",\"deviceId\":\"d\"}}}";
        TokenInfo first = EGParserJson.parseTokenJson(String.format(json, "t1", "u1"));
        TokenInfo failed = EGParserJson.parseTokenJson(null);
        EGParserJson.parseTokenJson(String.format(json, "t2", "u2"));
        assertEquals("t1 u1 0", first.getId() + " " + first.getUid() + " " + first.getCode());
        assertEquals(-1, failed.getCode());
        assertNull(failed.getId());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndForgetsRememberedPassword() throws Exception {
        server.addAccount("player1", "secret1");
        // A remembered MD5 password is set up so the test can see it cleared after the refusal.
        AccountMgr.getInstance().addDefault(new AccountMgr.Account("player1", "o", EGUtil.md5("secret1"), "0"));
        NewMainDialogActivity dialog = loginForm();
        fill(dialog, "eg_new_account_login_username", "player1", "eg_new_account_login_pwd", "wrong1");
        click(dialog, "eg_new_account_login_eglogin");
        // 1002 is the code the server answers this wrong password with; the expected text comes
        // from StateCodeUtil.
        waitFor(() -> StateCodeUtil.getStringByCode(dialog, 1002).equals(toast()));
        assertEquals("", text(dialog, "eg_new_account_login_pwd"));
        assertEquals("", AccountMgr.getInstance().getDefault().new_pwd);
        // Still -1 from entry(): the refused login never reported to the game.
        assertEquals(-1, game.lastLoginCode);
    }

    @Test
    public void forgotPasswordChecksAsksServerAndGoesBack() throws Exception {
        server.addAccount("player1", "secret1").email = "p1@mail.com";
        NewMainDialogActivity dialog = loginForm();
        click(dialog, "eg_new_account_login_forgetpwd");
        assertTrue(current(dialog) instanceof LoginFindPwdByEmailFragment);
        // Four tries, each answered by the toast at the same index. An empty account and a
        // malformed email are refused on the form, a wrong email is refused by the server, and the
        // right pair succeeds.
        String[][] tries = {{"", "p1@mail.com"}, {"player1", "p1@mail"}, {"player1", "p2@mail.com"}, {"player1", "p1@mail.com"}};
        String[] answers = {str(dialog, "eg_new_string_phone_chgpwd_account"), str(dialog, "eg_new_string_email_chgpwd_tip2"),
                StateCodeUtil.getStringByCode(dialog, 1015), StateCodeUtil.getStringByCode(dialog, 0)};
        for (int i = 0; i < tries.length; i++) {
            fill(dialog, "eg_new_find_pwd_account_et", tries[i][0], "eg_new_find_pwd_email_et", tries[i][1]);
            click(dialog, "eg_new_find_pwd_submit_btn");
            String answer = answers[i];
            // Copied into a local so the lambda can capture it.
            waitFor(() -> answer.equals(toast()));
        }
        // After the successful request the screen returns to the login form by itself.
        waitFor(() -> current(dialog) instanceof LoginNewLoginFragment);
        click(dialog, "eg_new_account_login_forgetpwd");
        click(dialog, "eg_new_find_pwd_back_btn");
        assertTrue(current(dialog) instanceof LoginNewLoginFragment);

        // opened straight on the email page, back has nothing to go back to
        Intent open = new Intent(game, NewMainDialogActivity.class).putExtra("Action", "Email");
        // Opened with Action "Email", the email page is the first fragment, so back leaves it in
        // place.
        NewMainDialogActivity direct = Robolectric.buildActivity(NewMainDialogActivity.class, open).setup().get();
        settle();
        click(direct, "eg_new_find_pwd_back_btn");
        assertTrue(current(direct) instanceof LoginFindPwdByEmailFragment);
    }

    @Test
    public void registerChecksRefusesTakenNameAndLogsNewNameIn() throws Exception {
        server.addAccount("taken01", "secret1");
        NewMainDialogActivity dialog = loginForm();
        click(dialog, "eg_new_fragment_header_right_btn");
        assertTrue(current(dialog) instanceof LoginRegNewFragment);
        fill(dialog, "eg_reg_et_input_username", "1abcdef", "eg_reg_et_input_pwd", "secret1");
        click(dialog, "eg_reg_btn_register");
        assertEquals(str(dialog, "eg_string_user_hint_name_confirm"), toast());
        fill(dialog, "eg_reg_et_input_username", "taken01", "eg_reg_et_input_pwd", "secret1");
        click(dialog, "eg_reg_btn_register");
        waitFor(() -> StateCodeUtil.getStringByCode(dialog, 1006).equals(toast()));
        fill(dialog, "eg_reg_et_input_username", "newbie1", "eg_reg_et_input_pwd", "secret2");
        click(dialog, "eg_reg_btn_register");
        waitFor(() -> game.lastLoginCode == 0);
        // The server stores the MD5 of the password.
        assertEquals(EGUtil.md5("secret2"), server.findAccount("newbie1").password);
        assertEquals(String.valueOf(server.findAccount("newbie1").cpUid), game.lastUser.cp_uid);
        assertEquals("newbie1", AccountMgr.getInstance().getDefault().account);
    }

    @Test
    public void newDeviceLogsInAsGuestThenSavedTokenLogsStraightIn() throws Exception {
        // A device with no saved token logs in as a guest and shows the guest welcome.
        login();
        assertTrue(game.lastUser.is_visitor);
        assertEquals(welcome(str(game, "eg_string_user_guest")), toast());
        String token = game.lastUser.cp_token, cpUid = game.lastUser.cp_uid;
        assertEquals(String.valueOf(user().cpUid), cpUid);
        // The second login reuses the saved token: same token and cpUid, and no screen is opened.
        login();
        assertEquals(token + cpUid, game.lastUser.cp_token + game.lastUser.cp_uid);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void guestOfRelatedDeviceGetsTipInsteadOfLogin() throws Exception {
        login();
        LoginManager.setDeviceAccount("fb-1", "Fb Player", "biz-1");
        // Relating the guest to Facebook first is what makes the guest button refuse later.
        int[] related = {-1};
        NetWorkMgr.getInstance().relatedForLoginFb((code, r) -> related[0] = code);
        waitFor(() -> related[0] == 0);
        NewMainDialogActivity dialog = entry(true);
        click(dialog, "eg_new_entry_login_guest_ll");
        // The related-device tip is an AlertDialog; the wait ends once one is the latest dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView msg = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(str(dialog, "eg_new_login_guest_related_dialog_msg_fb"), msg.getText().toString());
        assertEquals(-1, game.lastLoginCode);
    }

    @Test
    public void facebookLoginNeedsAnAccountOnTheDevice() throws Exception {
        thirdPartyLogin("eg_new_entry_login_fb_ll", () -> LoginManager.setDeviceAccount("fb-1", "Fb Player", "biz-1"), "Fb Player");
        assertEquals("fb-1", user().facebookId);
    }

    @Test
    public void googleLoginNeedsAnAccountOnTheDevice() throws Exception {
        thirdPartyLogin("eg_new_entry_login_gp_ll", () -> GoogleSignIn.setDeviceAccount("g-1", "Gp Player", "idt"), "Gp Player");
        assertEquals("g-1", user().googleId);
    }

    private void thirdPartyLogin(String button, Runnable putAccount, String nickname) throws Exception {
        // Runs for each third-party button. Without an account on the device, the attempt ends in
        // an error toast and no login. After one is added, the same button logs in and welcomes
        // the player by nickname.
        NewMainDialogActivity dialog = entry(true);
        signIn(dialog, button);
        waitFor(() -> str(dialog, "eg_new_error_get_fb_login_tips").equals(toast()));
        assertEquals(-1, game.lastLoginCode);
        putAccount.run();
        signIn(dialog, button);
        waitFor(() -> game.lastLoginCode == 0);
        assertEquals(welcome(nickname), toast());
    }

    /** Clicks a sign-in button; Google's opens its sign-in screen, which the player answers. */
    private static void signIn(NewMainDialogActivity dialog, String button) throws Exception {
        // click also settles, so for Google the sign-in screen is open before it is answered.
        click(dialog, button);
        if (button.equals("eg_new_entry_login_gp_ll"))
            answerGoogleSignIn(dialog);
    }

    @Test
    public void expiredTokenGoesByLastLoginType() throws Exception {
        // guest whose token the server no longer takes (-4): relation check, then a new device token
        login();
        String cpUid = game.lastUser.cp_uid, token = game.lastUser.cp_token;
        server.expireToken(token);
        // The guest login gets a new token for the same cpUid without opening any screen.
        login();
        assertEquals(cpUid, game.lastUser.cp_uid);
        assertNotEquals(token, game.lastUser.cp_token);
        assertNull(shadowOf(game).getNextStartedActivity());
        // Facebook, saved token out of date: signs in with Facebook again
        LoginManager.setDeviceAccount("fb-1", "Fb Player", "biz-1");
        // Setting the type to 3 and overwriting the stored expiry makes the next login take the
        // Facebook renewal path.
        EGLoginMgr.getInstance().setLastLoginType(3);
        EGFileUtils.saveString(game, EGFileUtils.EG_SDK_TOKENID_EXTIME, "1000");
        login();
        assertEquals("fb-1", user().facebookId);
        // account: opens the login form
        EGLoginMgr.getInstance().setLastLoginType(0);
        EGFileUtils.saveString(game, EGFileUtils.EG_SDK_TOKENID_EXTIME, "1000");
        game.startLogin();
        // For the account type, startLogin opens the login form, read right away as the next
        // started activity.
        assertEquals("Login", shadowOf(game).getNextStartedActivity().getStringExtra("Action"));
    }

    @Test
    public void switchAccountLogsOutAtServerAndOpensLogin() throws Exception {
        login();
        String token = game.lastUser.cp_token;
        EGSDK.getInstance().switchAccount();
        // switchAccount reports 3 to the game at once and clears the login.
        assertEquals(3, game.lastLoginCode);
        assertFalse(EGLoginMgr.getInstance().isLogined());
        // The wait ends once expireToken reports false for the old token, taken here as the logout
        // having reached the server.
        waitFor(() -> !server.expireToken(token));
        assertEquals("Loginentry", launchNext(game, NewMainDialogActivity.class).getIntent().getStringExtra("Action"));
    }

    @Test
    public void logoutClearsUserOrOpensEntryWhenNotLoggedIn() throws Exception {
        login();
        EGSDK.getInstance().logout();
        assertEquals(3, game.lastLoginCode);
        assertFalse(EGLoginMgr.getInstance().isLogined());
        // logout starts no screen; egLogout when not logged in opens the entry screen.
        assertNull(shadowOf(game).getNextStartedActivity());
        EGSDK.getInstance().egLogout();
        assertEquals("Loginentry", shadowOf(game).getNextStartedActivity().getStringExtra("Action"));
    }

    @Test
    public void lifecycleReachesFacebookAndGoogle() throws Exception {
        GoogleSignIn.setDeviceAccount("g-1", "Gp Player", "idt");
        // The sign-in activity result hands the device's Google account to Gp. Clearing it and
        // then calling onStart shows that onStart fills it again.
        shadowOf(game).callOnActivityResult(ThirdCodeHelper.RC_SIGN_IN, Activity.RESULT_OK, new Intent());
        assertEquals("g-1", Gp.getInstance().mLastUser.getId());
        Gp.getInstance().mLastUser = null;
        EGSDK.getInstance().onStart();
        assertEquals("g-1", Gp.getInstance().mLastUser.getId());
        Bundle saved = new Bundle(), out = new Bundle();
        saved.putString("eg_fb_id", "fb-1");
        // onCreate reads eg_fb_id from the saved state, and onSaveInstanceState writes it back
        // out.
        EGSDK.getInstance().onCreate(saved);
        EGSDK.getInstance().onSaveInstanceState(out);
        assertEquals("fb-1", out.getString("eg_fb_id"));
        // the game moves to another activity: the SDK's dialogs show over that one
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        // After setActivity, the login's dialog is built on next rather than on game.
        EGSDK.getInstance().setActivity(next);
        login();
        // The dialog's context wraps the activity, so its base context is compared.
        assertSame(next, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        EGSDK.getInstance().destroy();
    }

    private void login() throws Exception {
        // Reset so the wait can only pass on this login's result.
        game.lastLoginCode = -1;
        game.startLogin();
        waitFor(() -> game.lastLoginCode == 0);
    }

    private PlatformServer.Account user() {
        // Returns the server record of whoever is logged in now, keyed by the parsed longUid.
        return server.findAccount(Long.parseLong(EGLoginMgr.getInstance().getUserInfo().longUid));
    }

    private String welcome(String name) {
        // Builds the expected welcome toast: the name, a comma, then the welcome string.
        return name + "," + str(game, "eg_string_welcome_back");
    }

    /** The entry screen as a player reaches it: logged in (a new device as a guest), then switchAccount(). */
    private NewMainDialogActivity entry(boolean storageGranted) throws Exception {
        // Without the grant, entry buttons stop at the storage permission request, as
        // entryButtonGoesOnAfterStoragePermissionIsGranted walks through.
        if (storageGranted)
            grant(STORAGE);
        // Logs in only if needed, since switchAccount is what opens the entry screen from a
        // logged-in state.
        if (!EGLoginMgr.getInstance().isLogined())
            login();
        EGSDK.getInstance().switchAccount();
        NewMainDialogActivity dialog = launchNext(game, NewMainDialogActivity.class);
        settle();
        // switchAccount set the code to 3; resetting it lets tests tell that no new login
        // happened.
        game.lastLoginCode = -1;
        return dialog;
    }

    private NewMainDialogActivity loginForm() throws Exception {
        NewMainDialogActivity dialog = entry(true);
        click(dialog, "eg_new_entry_login_eg_ll");
        assertTrue(current(dialog) instanceof LoginNewLoginFragment);
        return dialog;
    }

    private static Fragment current(NewMainDialogActivity dialog) {
        return dialog.getSupportFragmentManager().findFragmentById(RUtils.getViewId(dialog, "eg_new_account_login_frame"));
    }

    /** Clicks past the login button's one-second repeat guard (real clock) and lets the screen update. */
    private static void click(Activity activity, String id) throws Exception {
        // Setting lastClick to 0 puts the previous press far in the past, so a second press within
        // a second is not dropped.
        Fragment shown = activity instanceof NewMainDialogActivity ? current((NewMainDialogActivity) activity) : null;
        if (shown instanceof LoginNewLoginFragment) {
            Field f = LoginNewLoginFragment.class.getDeclaredField("lastClick");
            f.setAccessible(true);
            f.set(shown, 0L);
        }
        view(activity, id).performClick();
        settle();
    }

    private static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    private static void fill(Activity activity, String id1, String text1, String id2, String text2) {
        ((EditText) view(activity, id1)).setText(text1);
        ((EditText) view(activity, id2)).setText(text2);
    }

    private static void grant(String... permissions) {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private static Dialog latestDialog() {
        // Idles the main looper first so a dialog posted there is created before it is fetched.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    private static void positive(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles again so whatever the button started runs before the caller checks.
        ShadowLooper.idleMainLooper();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
