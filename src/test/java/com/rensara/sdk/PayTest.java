/*
 * Drives the SDK's pay entry point end to end against the local PlatformServer. For each routing
 * setting and store it checks which screen or store activity starts, which codes reach the game's
 * PayCallback, and what order records and EG point balances the server holds afterwards. A test
 * logs in first, either as guest or through the account form. It may then re-run init with a new
 * thirdpay value, channel or OneStore app id, and finally calls pay with a five-field order map.
 * Each started activity is taken with launchNext in the order the SDK starts it, and callback
 * codes pile up in one list, so assertions compare the whole sequence.
 */
package com.rensara.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.rensara.example.GameActivity;
import com.rensara.sdk.activity.H5PayActivity;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.pay.gp.IabHelper;
import com.rensara.sdk.pay.gp.PayGooglePayActivity;
import com.rensara.sdk.pay.os.OneStorePayActivity;
import com.rensara.server.PlatformServer;
import com.rensara.utils.EGPreference;
import com.rensara.utils.StateCodeUtil;
import com.skplanet.dodo.IapPlugin;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayTest extends SdkTestBase {
    /**
     * OneStore app id handed to init together with channel "136" in the OneStore tests; the Google
     * Play tests pass an empty id instead.
     */
    private static final String OS_APP_ID = "OA00712345";
    /**
     * A CopyOnWriteArrayList, so waitFor can poll it while the callback appends; a second pay in
     * the same test adds to the list instead of replacing the earlier code.
     */
    private final List<Integer> codes = new CopyOnWriteArrayList<>();
    /**
     * Records every callback code in the order it arrives.
     */
    private final EGSDK.PayCallback cb = codes::add;

    /**
     * Builds an order with all five keys; incompleteMapIsRefusedAtOnce drops pay_description to
     * get an immediate refusal.
     */
    private static Map<String, String> order(String goodsId) {
        Map<String, String> m = new HashMap<>();
        m.put("goods_id", goodsId);
        m.put("goods_name", "Gems");
        m.put("role_id", "role1");
        m.put("server_id", "s1");
        m.put("pay_description", "a pack of gems");
        return m;
    }

    private void pay(String goodsId) {
        EGSDK.getInstance().pay(order(goodsId), cb);
    }

    /** The game starts again with the given channel and OneStore app id, after the server's thirdpay changed. */
    private void restart(String thirdpay, String channel, String osAppId) throws Exception {
        // The server's thirdpay is changed before init so the config that init fetches carries it;
        // waiting for the stored preference keeps the next pay from reading the previous value.
        server.setConfigParam("thirdpay", thirdpay);
        EGSDK.getInstance().init(game, GameActivity.APP_ID, "game-app-key", channel, osAppId, null);
        waitFor(() -> thirdpay.equals(EGPreference.getCfgThirdPay(game)));
    }

    /**
     * Registers an installed package so the SDK can detect the store app;
     * googlePlayNeedsPlayStoreAndKey shows that without com.android.vending pay only shows a
     * toast.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(game.getPackageManager()).installPackage(info);
    }

    /**
     * Returns the uid parsed from longUid, the value the server's order and EG point records are
     * keyed on.
     */
    private long loginGuest() throws Exception {
        game.startLogin();
        waitFor(() -> game.lastLoginCode == 0);
        return Long.parseLong(EGLoginMgr.getInstance().getUserInfo().longUid);
    }

    /** Logs in with a registered account through the entry screen's account form. */
    private long loginAccount(String name, String pwd) throws Exception {
        // The account is created on the server first, so the form login below can succeed; its uid
        // is returned directly.
        PlatformServer.Account acc = server.addAccount(name, pwd);
        // The account form is reached through switchAccount from an active session, so a guest
        // login comes first.
        loginGuest();
        EGSDK.getInstance().switchAccount();
        NewMainDialogActivity d = launchNext(game, NewMainDialogActivity.class);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        view(d, "eg_new_entry_login_eg_ll").performClick();
        waitFor(() -> view(d, "eg_new_account_login_eglogin") != null);
        type(d, "eg_new_account_login_username", name);
        type(d, "eg_new_account_login_pwd", pwd);
        // Reset to -1 so the wait below cannot be satisfied by the guest login's earlier 0; it
        // also requires a non-visitor user.
        game.lastLoginCode = -1;
        view(d, "eg_new_account_login_eglogin").performClick();
        waitFor(() -> game.lastLoginCode == 0 && !game.lastUser.is_visitor);
        return acc.uid;
    }

    private static void type(Activity a, String id, String text) {
        ((EditText) view(a, id)).setText(text);
    }

    private static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /**
     * Expects at least one order; on an empty list get(-1) throws IndexOutOfBoundsException.
     */
    private PlatformServer.Order lastOrder() {
        List<PlatformServer.Order> all = server.orders();
        return all.get(all.size() - 1);
    }

    @Test
    public void incompleteMapIsRefusedAtOnce() throws Exception {
        loginGuest();
        Map<String, String> m = order("gem");
        m.remove("pay_description");
        EGSDK.getInstance().pay(m, cb);
        // Asserted before settle: the refusal code 2 is delivered synchronously inside pay.
        assertEquals(Collections.singletonList(2), codes);
        settle();
        // No activity started and no order created on the server.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(server.orders().isEmpty());
    }

    @Test
    public void thirdpaySettingRoutesThePayment() throws Exception {
        install("com.android.vending");
        loginGuest();
        // thirdpay "yes" opens a chooser with Action GooglePay; "only" opens PayBanding; "no" goes
        // straight to PayGooglePayActivity.
        restart("yes", GameActivity.CHANNEL, "");
        pay("gem");
        NewMainDialogActivity chooser = launchNext(game, NewMainDialogActivity.class);
        assertEquals("GooglePay", chooser.getIntent().getStringExtra("Action"));
        view(chooser, "eg_new_choose_payment_google_pay_btn").performClick();
        // Pressing the Google Pay button finishes the chooser, and PayGooglePayActivity is started
        // next.
        assertTrue(chooser.isFinishing());
        launchNext(game, PayGooglePayActivity.class);

        restart("only", GameActivity.CHANNEL, "");
        pay("gem");
        assertEquals("PayBanding", launchNext(game, NewMainDialogActivity.class).getIntent().getStringExtra("Action"));

        restart("no", GameActivity.CHANNEL, "");
        pay("gem");
        launchNext(game, PayGooglePayActivity.class);
    }

    @Test
    public void googlePlayPaidPurchaseIsVerifiedAndConsumed() throws Exception {
        install("com.android.vending");
        server.addGoods("gem", "Gems", "1.99");
        long uid = loginGuest();
        IabHelper.setNextPurchasePaid();
        pay("gem");
        Activity gp = launchNext(game, PayGooglePayActivity.class);
        // Waits for both the callback and the consumption (ownedSkus empty), so the test sees
        // verification and consumption through to the end.
        waitFor(() -> !codes.isEmpty() && IabHelper.ownedSkus().isEmpty());
        assertEquals(Collections.singletonList(0), codes);
        assertEquals(str(gp, "ggpay_buy_ok"), toast());
        PlatformServer.Order o = lastOrder();
        assertEquals(uid, o.uid);
        assertEquals("1", o.orderType);
        assertEquals(PlatformServer.ORDER_PAID, o.status);
        assertTrue(gp.isFinishing());
    }

    @Test
    public void googlePlayPurchaseTheServerFailsToVerifyFails() throws Exception {
        install("com.android.vending");
        server.addGoods("gem", "Gems", "1.99");
        loginGuest();
        // Verification fails, so the purchase is left owned and unconsumed and the callback gets
        // 2.
        server.failPath("/pout/pur_od/google_pur");
        IabHelper.setNextPurchasePaid();
        pay("gem");
        Activity gp = launchNext(game, PayGooglePayActivity.class);
        waitFor(() -> !codes.isEmpty());
        assertEquals(Collections.singletonList(2), codes);
        assertEquals(str(gp, "ggpay_buy_failed"), toast());
        assertEquals(Collections.singletonList("gem"), IabHelper.ownedSkus());
    }

    @Test
    public void googlePlayUnpaidFailsAndOwnedPurchaseIsDeliveredQuietly() throws Exception {
        install("com.android.vending");
        server.addGoods("gem", "Gems", "1.99");
        server.addGoods("gold", "Gold", "4.99");
        loginGuest();
        // No setNextPurchasePaid, so this purchase is unpaid: code 2 and the order stays
        // ORDER_CREATED.
        pay("gem");
        Activity gp = launchNext(game, PayGooglePayActivity.class);
        waitFor(() -> !codes.isEmpty());
        assertEquals(Collections.singletonList(2), codes);
        assertEquals(str(gp, "ggpay_buy_failed"), toast());
        PlatformServer.Order gem = lastOrder();
        assertEquals(PlatformServer.ORDER_CREATED, gem.status);

        // The gem purchase went through at Google after all; the next pay finds it at setup.
        IabHelper.addOwnedPurchase("gem", gem.orderId);
        // At setup, the gold payment finds the owned gem purchase and delivers it to the server,
        // turning the first order into ORDER_PAID without a callback of its own. Gold itself is
        // unpaid, which gives the second 2.
        pay("gold");
        launchNext(game, PayGooglePayActivity.class);
        waitFor(() -> codes.size() == 2 && IabHelper.ownedSkus().isEmpty());
        // Gives any extra callback time to arrive, so the exact [2, 2] check would catch one.
        settle();
        assertEquals(Arrays.asList(2, 2), codes);
        // Index 0 is the gem order, the first one created in this test.
        assertEquals(PlatformServer.ORDER_PAID, server.orders().get(0).status);
        assertEquals(PlatformServer.ORDER_CREATED, lastOrder().status);
    }

    @Test
    public void googlePlayNeedsPlayStoreAndKey() throws Exception {
        loginGuest();
        server.addGoods("gem", "Gems", "1.99");
        pay("gem");
        // Without the Play Store app, pay only shows the install toast and starts nothing.
        settle();
        assertEquals(str(game, "eg_string_install_gg_tip"), toast());
        assertNull(shadowOf(game).getNextStartedActivity());

        install("com.android.vending");
        // The key is removed both from the server and from the cached preference, so neither can
        // supply it. The activity finishes with the 4018 toast and no callback code.
        server.setGoogleKey(null);
        game.getSharedPreferences(EGPreference.EG_PREF_CFG, 0).edit().remove("googleKey").commit();
        pay("gem");
        Activity gp = launchNext(game, PayGooglePayActivity.class);
        waitFor(gp::isFinishing);
        assertEquals(StateCodeUtil.getStringByCode(gp, 4018), toast());
        assertTrue(codes.isEmpty());
    }

    @Test
    public void egPointsBindInChooserThenPayWithPassword() throws Exception {
        server.addGoods("gem", "Gems", "1.99");
        // Here the restart to "yes" happens before login, unlike the routing test.
        restart("yes", GameActivity.CHANNEL, "");
        loginGuest();
        pay("gem");
        NewMainDialogActivity d = launchNext(game, NewMainDialogActivity.class);
        view(d, "eg_new_choose_payment_egpay_btn").performClick();
        waitFor(() -> view(d, "eg_new_pay_reg_or_banding_btn") != null);
        // Close goes back to the chooser.
        view(d, "eg_new_pay_reg_bind_close_btn").performClick();
        waitFor(() -> view(d, "eg_new_choose_payment_egpay_btn") != null);
        view(d, "eg_new_choose_payment_egpay_btn").performClick();
        waitFor(() -> view(d, "eg_new_pay_reg_or_banding_btn") != null);

        type(d, "eg_new_pay_reg_banding_account_et", "payer01");
        type(d, "eg_new_pay_reg_banding_input_pwd_et", "secret1");
        // Reset so the later assertion proves that binding produced a fresh login callback.
        game.lastLoginCode = -1;
        view(d, "eg_new_pay_reg_or_banding_btn").performClick();
        waitFor(() -> view(d, "eg_new_pay_banding_success_btn") != null);
        assertFalse(d.isFinishing());
        assertEquals(0, game.lastLoginCode);
        assertTrue(game.lastUser.is_account_bound);
        long uid = server.findAccount("payer01").uid;
        // After binding, the SDK's session uid is the bound account's uid, no longer the guest's.
        assertEquals(String.valueOf(uid), EGLoginMgr.getInstance().getUserInfo().longUid);

        // The gem costs 199 EG points (1.99, as the price text in the next test shows), so paying
        // from 500 leaves 500 - 199 = 301.
        server.setEgPoints(uid, 500);
        view(d, "eg_new_pay_banding_success_btn").performClick();
        waitFor(() -> view(d, "eg_new_pay_input_ensure_buy_btn") != null);
        type(d, "eg_new_pay_egpoint_input_pwd_et", "secret1");
        view(d, "eg_new_pay_input_ensure_buy_btn").performClick();
        waitFor(() -> !codes.isEmpty());
        assertEquals(Collections.singletonList(0), codes);
        assertEquals(301, server.getEgPoints(uid));
        assertEquals("110", lastOrder().orderType);
        assertTrue(d.isFinishing());
    }

    @Test
    public void egPointsBindWhoseTokenCannotBeRenewedEndsTheWait() throws Exception {
        server.addGoods("gem", "Gems", "1.99");
        restart("yes", GameActivity.CHANNEL, "");
        // Expired tokens plus a failing device-auth path mean the token renewal during binding
        // fails. The test expects the -1 toast, a hidden progress dialog and no account created.
        server.expireTokensOf(loginGuest());
        server.failPath("/uout/auth/android/device");
        pay("gem");
        NewMainDialogActivity d = launchNext(game, NewMainDialogActivity.class);
        view(d, "eg_new_choose_payment_egpay_btn").performClick();
        waitFor(() -> view(d, "eg_new_pay_reg_or_banding_btn") != null);
        type(d, "eg_new_pay_reg_banding_account_et", "payer04");
        type(d, "eg_new_pay_reg_banding_input_pwd_et", "secret4");
        view(d, "eg_new_pay_reg_or_banding_btn").performClick();
        waitFor(() -> StateCodeUtil.getStringByCode(d, -1).equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(server.findAccount("payer04"));
    }

    @Test
    public void egPointsThirdWrongPasswordEndsThePayment() throws Exception {
        server.addGoods("gem", "Gems", "1.99");
        long uid = loginAccount("payer02", "secret2");
        server.setEgPoints(uid, 250);
        restart("only", GameActivity.CHANNEL, "");
        pay("gem");
        NewMainDialogActivity d = launchNext(game, NewMainDialogActivity.class);
        // With thirdpay "only", the 250 points cover the 199 price, so EGPointEnoughPay opens
        // directly without a chooser.
        assertEquals("EGPointEnoughPay", d.getIntent().getStringExtra("Action"));
        settle();
        assertEquals("Your EG points: 250", text(d, "eg_new_pay_egpoint_remainder_tv"));
        assertEquals("Price: US$1.99 (199 EG points)", text(d, "eg_new_pay_input_orderid_number_tv"));
        // Each wrong password shows the 1002 toast, and only the third try finishes the dialog;
        // resetting ShadowToast keeps the wait from matching the previous round's toast.
        for (int i = 1; i <= 3; i++) {
            ShadowToast.reset();
            type(d, "eg_new_pay_egpoint_input_pwd_et", "wrong" + i);
            view(d, "eg_new_pay_input_ensure_buy_btn").performClick();
            waitFor(() -> toast() != null);
            assertEquals(StateCodeUtil.getStringByCode(d, 1002), toast());
            assertEquals(i == 3, d.isFinishing());
        }
        // A single code 2 after the third failure, one order, and the balance untouched at 250.
        assertEquals(Collections.singletonList(2), codes);
        assertEquals(1, server.orders().size());
        assertEquals(250, server.getEgPoints(uid));
    }

    @Test
    public void egPointsShortOpensRechargeThenGoesOn() throws Exception {
        // A price of 4.35 needs 435 points; 434 is one short, so the Recharge screen opens instead
        // of the pay screen.
        server.addGoods("gem", "Gems", "4.35");
        long uid = loginAccount("payer03", "secret3");
        server.setEgPoints(uid, 434);
        restart("only", GameActivity.CHANNEL, "");
        pay("gem");
        NewMainDialogActivity d = launchNext(game, NewMainDialogActivity.class);
        assertEquals("Recharge", d.getIntent().getStringExtra("Action"));
        settle();
        assertEquals("Your EG points: 434", text(d, "eg_new_pay_recharge_owned_tv"));
        assertEquals("EG points needed: 435", text(d, "eg_new_pay_recharge_need_tv"));
        view(d, "eg_new_pay_recharge_btn").performClick();
        H5PayActivity h5 = launchNext(d, H5PayActivity.class);
        WebView web = view(h5, "eg_new_center_webview");
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/recharge/index?"));

        // The page reports a successful recharge through eg_user.
        server.setEgPoints(uid, 500);
        // Fetches the object registered under eg_user on the WebView and calls SuccessRecharge(0)
        // by reflection, the same way the page's script would.
        Object plugin = shadowOf(web).getJavascriptInterface("eg_user");
        Method success = plugin.getClass().getMethod("SuccessRecharge", int.class);
        success.invoke(plugin, 0);
        // The follow-up pay dialog is started from the game activity, not from the recharge page.
        NewMainDialogActivity next = launchNext(game, NewMainDialogActivity.class);
        assertEquals("EGPointEnoughPay", next.getIntent().getStringExtra("Action"));
        assertTrue(h5.isFinishing());
        settle();
        assertEquals("Your EG points: 500", text(next, "eg_new_pay_egpoint_remainder_tv"));

        // Close on a screen opened outside the chooser ends the dialog.
        view(d, "eg_new_pay_recharge_close_btn").performClick();
        assertTrue(d.isFinishing());
    }

    @Test
    public void oneStorePaidIsConfirmedByServer() throws Exception {
        install("com.skt.skaf.A000Z00040");
        server.addGoods("gem", "Gems", "1.99");
        // Channel "136" with a OneStore app id routes pay to OneStorePayActivity even though
        // thirdpay is "no".
        restart("no", "136", OS_APP_ID);
        loginGuest();
        IapPlugin.setNextPaymentPaid();
        pay("gem");
        Activity os = launchNext(game, OneStorePayActivity.class);
        waitFor(() -> !codes.isEmpty());
        settle();
        assertEquals(Collections.singletonList(0), codes);
        assertEquals(str(os, "ggpay_buy_ok"), toast());
        assertEquals("4", lastOrder().orderType);
        assertEquals(PlatformServer.ORDER_PAID, lastOrder().status);
        // A confirmed payment removes its saved OneStore order id.
        assertTrue(EGPreference.getOsOrderidAllKey(game).isEmpty());
        assertTrue(os.isFinishing());
    }

    @Test
    public void oneStoreUnpaidDropsOrderAndLeftOrdersAreReconciled() throws Exception {
        install("com.skt.skaf.A000Z00040");
        server.addGoods("gem", "Gems", "1.99");
        restart("no", "136", OS_APP_ID);
        loginGuest();
        pay("gem");
        Activity os = launchNext(game, OneStorePayActivity.class);
        waitFor(() -> !codes.isEmpty());
        settle();
        assertEquals(Collections.singletonList(2), codes);
        assertEquals(str(os, "ggpay_buy_failed"), toast());
        // A failed payment also clears the saved order id.
        assertTrue(EGPreference.getOsOrderidAllKey(game).isEmpty());
        String known = lastOrder().orderId;

        // Order ids left saved (the app died during a payment): the server answers the known one.
        EGPreference.SaveOsOderId(game, known, known);
        EGPreference.SaveOsOderId(game, "EG_UNKNOWN", "EG_UNKNOWN");
        restart("no", "136", OS_APP_ID);
        waitFor(() -> EGPreference.getOsOrderidAllKey(game).keySet().equals(Collections.singleton("EG_UNKNOWN")));

        // The known id is saved again; running another pay also reconciles, leaving only
        // EG_UNKNOWN once the second code has arrived.
        EGPreference.SaveOsOderId(game, known, known);
        pay("gem");
        launchNext(game, OneStorePayActivity.class);
        waitFor(() -> codes.size() == 2 && EGPreference.getOsOrderidAllKey(game).size() == 1);
        assertEquals(Collections.singleton("EG_UNKNOWN"), EGPreference.getOsOrderidAllKey(game).keySet());
    }
}
