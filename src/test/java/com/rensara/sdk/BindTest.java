/*
 * Drives the relate and email-bind flows of EGSDK through the UI and checks both the screen and
 * the account records kept by server. Most tests first log in through loginGuest or loginAccount.
 * They then open NewMainDialogActivity through AssociaAccount or bindingEmail and press views by
 * their resource-id names. Results are read from the fragment in eg_new_account_login_frame, the
 * latest toast, and the server record keyed by the guest's uid. bindCode and bindUser take
 * whatever the bindingEmail callback passes, so their starting values show that no callback has
 * come.
 */
package com.rensara.sdk;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.fragment.LoginBandingEGAccountFragment;
import com.rensara.sdk.fragment.LoginBandingEmailFragment;
import com.rensara.sdk.fragment.LoginHadAccFragment;
import com.rensara.sdk.fragment.LoginNewLoginFragment;
import com.rensara.sdk.fragment.LoginRelateFragment;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.server.PlatformServer;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Associate account (EGSDK.AssociaAccount) and bind email (EGSDK.bindingEmail). */
public class BindTest extends SdkTestBase {
    /**
     * Stays -1 until the bindingEmail callback runs; tests assert -1 after a refused or invalid
     * bind to show the callback was not called.
     */
    private int bindCode = -1;
    /**
     * Null until the callback runs. It is still null after the email screen is closed even though
     * bindCode changed, so the cancel path passes no user.
     */
    private EGSDK.UserInfo bindUser;

    /** A fresh device's first login() is an automatic guest login. */
    private long loginGuest() throws Exception {
        // The guest login's uid is parsed to a long because server.findAccount is keyed by it. The
        // same uid stays the record's key after relating or binding, as later asserts show.
        game.startLogin();
        waitFor(() -> game.lastLoginCode == 0);
        assertTrue(game.lastUser.is_visitor);
        return Long.parseLong(EGLoginMgr.getInstance().getUserInfo().longUid);
    }

    /**
     * Asserts that AssociaAccount starts the dialog with Action "Related" and lands on
     * LoginRelateFragment, so the relate tests begin from that screen.
     */
    private NewMainDialogActivity openRelate() throws Exception {
        EGSDK.getInstance().AssociaAccount();
        NewMainDialogActivity d = launchNext(game, NewMainDialogActivity.class);
        assertEquals("Related", d.getIntent().getStringExtra("Action"));
        assertTrue(shown(d) instanceof LoginRelateFragment);
        return d;
    }

    private static Fragment shown(NewMainDialogActivity d) throws Exception {
        // Runs pending work first so a fragment swap just triggered by a click is already in the
        // frame when it is looked up.
        settle();
        return d.getSupportFragmentManager().findFragmentById(RUtils.getViewId(d, "eg_new_account_login_frame"));
    }

    private static void click(NewMainDialogActivity d, String id) {
        // Only performs the click; callers follow it with shown, settle or a wait before checking,
        // so the click's effects have been processed.
        view(d, id).performClick();
    }

    private static void type(NewMainDialogActivity d, String id, String text) {
        ((EditText) view(d, id)).setText(text);
    }

    /** Fills the bind-account screen and presses bind. */
    private static void bindAccount(NewMainDialogActivity d, String name, String pwd) {
        type(d, "eg_new_pay_reg_banding_account_et", name);
        type(d, "eg_new_pay_reg_banding_input_pwd_et", pwd);
        click(d, "eg_new_pay_reg_or_banding_btn");
    }

    private void waitToast(NewMainDialogActivity d, String name) throws Exception {
        // Compares the string resource of that name with the latest toast; a different message
        // keeps the wait going rather than failing at once.
        waitFor(() -> str(d, name).equals(toast()));
    }

    /** Guest, then relate screen → account → bind "player1": logged in with a bound account. */
    private long loginAccount() throws Exception {
        // Returns the guest's uid. Binding "player1" attaches a username to that same server
        // record, which the email tests then look up.
        long uid = loginGuest();
        NewMainDialogActivity d = openRelate();
        click(d, "eg_new_entry_login_eg_ll");
        // The result is ignored: the call is made only to settle, so the bind form is in the frame
        // before its fields are typed into.
        shown(d);
        bindAccount(d, "player1", "secret1");
        waitToast(d, "eg_new_pay_banding_header");
        return uid;
    }

    private void bindingEmail() throws Exception {
        EGSDK.getInstance().bindingEmail((code, user) -> {
            bindCode = code;
            bindUser = user;
        });
        // Lets synchronous outcomes, such as the not-logged-in toast or a started activity, happen
        // before the caller checks them.
        settle();
    }

    @Test
    public void relateFacebookLogsInAsThatAccount() throws Exception {
        long uid = loginGuest();
        LoginManager.setDeviceAccount("fb1", "Fb Name", "btok");
        NewMainDialogActivity d = openRelate();
        // The guest login left this at 0, so it is reset to make the next wait pass only on the
        // login the relate itself triggers.
        game.lastLoginCode = -1;
        click(d, "eg_new_entry_login_fb_ll");
        waitFor(() -> game.lastLoginCode == 0);
        // The Facebook id lands on the guest's own record, found by the earlier uid, rather than
        // on a new account.
        assertEquals("fb1", server.findAccount(uid).facebookId);
        assertFalse(game.lastUser.is_visitor);
        // 3 is the login type the Facebook path records; the Google test below expects 4.
        assertEquals(3, EGLoginMgr.getInstance().getLastLoginType());
        assertTrue(d.isFinishing());
    }

    @Test
    public void relateGoogleLogsInAsThatAccount() throws Exception {
        long uid = loginGuest();
        GoogleSignIn.setDeviceAccount("g1", "G Name", "idtok");
        NewMainDialogActivity d = openRelate();
        game.lastLoginCode = -1;
        click(d, "eg_new_entry_login_gp_ll");
        // Google's sign-in screen opens after the click and must be answered before any login
        // result comes back.
        answerGoogleSignIn(d);
        waitFor(() -> game.lastLoginCode == 0);
        assertEquals("g1", server.findAccount(uid).googleId);
        assertFalse(game.lastUser.is_visitor);
        assertEquals(4, EGLoginMgr.getInstance().getLastLoginType());
        assertTrue(d.isFinishing());
    }

    @Test
    public void relateRefusedOrNoThirdAccountShowsMessage() throws Exception {
        // One relate screen takes three refusals in a row, each with its own toast. They are: no
        // Facebook account on the device, a Facebook id already owned by other1, and a guest that
        // already has a Google id.
        long uid = loginGuest();
        NewMainDialogActivity d = openRelate();
        click(d, "eg_new_entry_login_fb_ll"); // no Facebook account on the device
        waitToast(d, "fb_txt_login_fail");
        server.addAccount("other1", "secret1").facebookId = "fb1";
        LoginManager.setDeviceAccount("fb1", "Fb Name", "btok");
        click(d, "eg_new_entry_login_fb_ll");
        waitToast(d, "eg_new_string_third_already_binded"); // 1003
        // Giving the guest a Google id first is what makes relating g1 refused.
        server.findAccount(uid).googleId = "g0";
        GoogleSignIn.setDeviceAccount("g1", "G Name", "idtok");
        click(d, "eg_new_entry_login_gp_ll");
        answerGoogleSignIn(d);
        waitToast(d, "eg_new_string_already_bind_third"); // 1007
        // The refused Google relate must not have put g1 on any account, and the screen stays open
        // for another try.
        assertNull(server.findAccount("other1").googleId);
        assertFalse(d.isFinishing());
    }

    @Test
    public void expiredTokenIsRenewedFromTheDeviceBeforeRelating() throws Exception {
        // Covers renewal twice: once for a Google relate and once for an account bind, each after
        // server.expireTokensOf made the saved token invalid.
        long uid = loginGuest();
        server.expireTokensOf(uid);
        GoogleSignIn.setDeviceAccount("g1", "G Name", "idtok");
        game.lastLoginCode = -1;
        NewMainDialogActivity relate = openRelate();
        click(relate, "eg_new_entry_login_gp_ll");
        answerGoogleSignIn(relate);
        answerGoogleSignIn(relate); // relating again with the renewed token signs in again
        waitFor(() -> game.lastLoginCode == 0);
        assertEquals("g1", server.findAccount(uid).googleId);

        // Expiring again checks that the account-bind path renews the token too, not only the
        // Google one.
        server.expireTokensOf(uid);
        NewMainDialogActivity d = openRelate();
        click(d, "eg_new_entry_login_eg_ll");
        shown(d);
        bindAccount(d, "player1", "secret1");
        waitToast(d, "eg_new_pay_banding_header");
        assertEquals("player1", server.findAccount(uid).username);
    }

    @Test
    public void expiredTokenThatCannotBeRenewedEndsTheBindWait() throws Exception {
        long uid = loginGuest();
        server.expireTokensOf(uid);
        // Failing the device-auth path leaves the token unrenewable, so the bind has to give up
        // with the message for code -1.
        server.failPath("/uout/auth/android/device");
        NewMainDialogActivity d = openRelate();
        click(d, "eg_new_entry_login_eg_ll");
        shown(d);
        bindAccount(d, "player1", "secret1");
        waitFor(() -> StateCodeUtil.getStringByCode(d, -1).equals(toast()));
        // The most recent dialog, opened while the bind waited, must have been dismissed when the
        // bind failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(server.findAccount(uid).username);
    }

    @Test
    public void bindAccountChecksBindsAndLogsIn() throws Exception {
        // Runs the bind form through four steps: a local length check with "ab", a server refusal
        // for a taken name, closing back to the relate screen, and finally a successful bind that
        // logs the player in.
        long uid = loginGuest();
        server.addAccount("taken1", "secret1");
        NewMainDialogActivity d = openRelate();
        click(d, "eg_new_entry_login_eg_ll");
        assertTrue(shown(d) instanceof LoginBandingEGAccountFragment);
        bindAccount(d, "ab", "secret1");
        waitToast(d, "eg_string_user_hint_name_short");
        bindAccount(d, "taken1", "secret1");
        waitToast(d, "eg_new_string_user_exist_error"); // 1006
        // The refused bind left the guest record without a username.
        assertEquals(null, server.findAccount(uid).username);
        click(d, "eg_new_bind_eg_close_btn");
        assertTrue(shown(d) instanceof LoginRelateFragment);

        click(d, "eg_new_entry_login_eg_ll");
        shown(d);
        game.lastLoginCode = -1;
        bindAccount(d, "player1", "secret1");
        waitToast(d, "eg_new_pay_banding_header");
        assertEquals(0, game.lastLoginCode);
        assertEquals("player1", server.findAccount(uid).username);
        // The login reported to the game is the guest's own record, now with a username, matched
        // by its cpUid.
        assertEquals(String.valueOf(server.findAccount(uid).cpUid), game.lastUser.cp_uid);
        assertTrue(game.lastUser.is_account_bound);
        assertFalse(game.lastUser.is_visitor);
        // The bound name becomes the default remembered account.
        assertEquals("player1", AccountMgr.getInstance().getDefault().account);
        assertTrue(d.isFinishing());
    }

    @Test
    public void alreadyHaveAccountOpensSwitchScreen() throws Exception {
        loginGuest();
        NewMainDialogActivity d = openRelate();
        click(d, "eg_new_account_relate_aleady_has");
        settle();
        AlertDialog tips = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(str(d, "eg_new_login_switch_already_has_tips_message"),
                ((TextView) tips.findViewById(android.R.id.message)).getText().toString());
        tips.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(shown(d) instanceof LoginHadAccFragment);
        click(d, "eg_new_entry_login_eg_ll");
        assertTrue(shown(d) instanceof LoginNewLoginFragment);
        click(d, "eg_new_login_back_btn");
        assertTrue(shown(d) instanceof LoginHadAccFragment);

        PlatformServer.Account other = server.addAccount("other1", "secret1");
        other.facebookId = "fb9";
        LoginManager.setDeviceAccount("fb9", "Fb Nine", "btok");
        game.lastLoginCode = -1;
        click(d, "eg_new_entry_login_fb_ll");
        waitFor(() -> game.lastLoginCode == 0);
        // cp_uid is other1's, not the guest's: this screen switches accounts rather than relating.
        assertEquals(String.valueOf(other.cpUid), game.lastUser.cp_uid);
        assertTrue(d.isFinishing());
    }

    @Test
    public void switchScreenGoogleButtonLogsIn() throws Exception {
        loginGuest();
        PlatformServer.Account other = server.addAccount("other1", "secret1");
        other.googleId = "g9";
        GoogleSignIn.setDeviceAccount("g9", "G Nine", "idtok");
        NewMainDialogActivity d = openRelate();
        click(d, "eg_new_account_relate_aleady_has");
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shown(d);
        game.lastLoginCode = -1;
        click(d, "eg_new_entry_login_gp_ll");
        answerGoogleSignIn(d);
        waitFor(() -> game.lastLoginCode == 0);
        assertEquals(String.valueOf(other.cpUid), game.lastUser.cp_uid);
        // 4 is the login type recorded for Google, matching the Google relate test above.
        assertEquals(4, EGLoginMgr.getInstance().getLastLoginType());
    }

    @Test
    public void bindEmailNotLoggedIn() throws Exception {
        // With no login, bindingEmail only shows a toast and starts nothing.
        bindingEmail();
        assertEquals(str(game, "eg_string_check_no_login"), toast());
        assertNull(shadowOf(game).peekNextStartedActivity());
    }

    @Test
    public void bindEmailAsGuestOpensBindAccountAndCloseCancels() throws Exception {
        // A guest has no account to put an email on, so bindingEmail first opens the bind-account
        // form. Closing it reports 1 to the callback and finishes the dialog.
        loginGuest();
        bindingEmail();
        assertEquals(str(game, "eg_new_account_binding_email_no_acc"), toast());
        NewMainDialogActivity d = launchNext(game, NewMainDialogActivity.class);
        assertEquals("BindAccount", d.getIntent().getStringExtra("Action"));
        assertTrue(shown(d) instanceof LoginBandingEGAccountFragment);
        click(d, "eg_new_bind_eg_close_btn");
        assertEquals(1, bindCode);
        assertTrue(d.isFinishing());
    }

    @Test
    public void bindEmailAlreadyBoundReportsIt() throws Exception {
        long uid = loginAccount();
        // Setting the email on the server record before the call makes bindingEmail answer success
        // without opening any screen.
        server.findAccount(uid).email = "a@b.com";
        bindingEmail();
        waitFor(() -> bindCode == EGSDK.EG_BIND_EMAIL_SUCESS);
        assertTrue(bindUser.is_email_bound);
        assertEquals(String.valueOf(server.findAccount(uid).cpUid), bindUser.cp_uid);
        assertNull(shadowOf(game).peekNextStartedActivity());
    }

    @Test
    public void bindEmailChecksAndBinds() throws Exception {
        long uid = loginAccount();
        bindingEmail();
        NewMainDialogActivity d = launchNext(game, NewMainDialogActivity.class);
        assertTrue(shown(d) instanceof LoginBandingEmailFragment);
        type(d, "eg_new_bind_email_et", "bad@");
        click(d, "eg_new_bind_email_btn");
        waitToast(d, "eg_new_string_email_chgpwd_tip2");
        assertEquals(-1, bindCode);
        type(d, "eg_new_bind_email_et", "me@mail.com");
        click(d, "eg_new_bind_email_btn");
        // Both conditions at once: the success callback has come and the dialog is finishing.
        waitFor(() -> bindCode == EGSDK.EG_BIND_EMAIL_SUCESS && d.isFinishing());
        assertTrue(bindUser.is_email_bound);
        assertTrue(bindUser.is_account_bound);
        assertEquals("me@mail.com", server.findAccount(uid).email);
    }

    @Test
    public void bindEmailRefusedShowsServerMessageAndCloseCancels() throws Exception {
        long uid = loginAccount();
        bindingEmail();
        NewMainDialogActivity d = launchNext(game, NewMainDialogActivity.class);
        shown(d);
        server.findAccount(uid).email = "x@y.com"; // bound meanwhile elsewhere
        type(d, "eg_new_bind_email_et", "me@mail.com");
        click(d, "eg_new_bind_email_btn");
        waitToast(d, "eg_new_user_acc_already_banded_email_tips"); // 1009
        assertEquals(-1, bindCode);
        click(d, "eg_new_bind_email_close_btn");
        assertEquals(EGSDK.EG_CODE_CANCEL, bindCode);
        assertNull(bindUser);
        assertTrue(d.isFinishing());
    }
}
