/*
 * Follows SDK events from the moment they are logged to the collector on server, and checks the
 * Facebook and Firebase helpers plus updateLog and resetDevice. A logged event is counted in the
 * "eg_sdk_event_count" preferences and either uploaded alone or kept in the SDKCount store. A
 * later upload sends the new event together with everything kept, and kept events leave the store
 * only once the collector accepts a batch holding them. Tests read this state through
 * keysAtCollector, kept and count. collectorDown points the SDK at a port nobody listens on until
 * the property is set back to server.baseUrl().
 */
package com.rensara.sdk;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.rensara.event.EGEvent;
import com.rensara.event.EGEventMgr;
import com.rensara.event.SDKCount;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.third.facebook.FbAppEvent;
import com.rensara.sdk.third.firebase.Firebase;
import com.rensara.utils.EGPreference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Event tracking, the analytics helpers, updateLog and resetDevice. */
public class EventsTest extends SdkTestBase {
    /**
     * Collects the "key" of every event the collector received, in arrival order, with duplicates
     * included.
     */
    private List<String> keysAtCollector() {
        List<String> keys = new ArrayList<>();
        for (Map<String, String> e : server.events())
            keys.add(e.get("key"));
        return keys;
    }

    private boolean kept(String key) {
        // True while the event key is still in the store of events waiting for upload.
        return SDKCount.getAllReupEvent(game).containsKey(key);
    }

    private String count(String key) {
        // Reads a counter from the "eg_sdk_event_count" preferences. It returns null when nothing
        // was ever counted under that key, which the firebase_sign_upEGAccount check relies on.
        return EGPreference.getStrByPref(game, key, null, "eg_sdk_event_count");
    }

    private void collectorDown() throws Exception {
        int port;
        // Port 0 lets the system pick a free loopback port; the socket closes when the try ends,
        // so connections to that port then fail.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        // Later uploads go to the closed port until a test sets the property back.
        System.setProperty("eg.sdk.server", "http://127.0.0.1:" + port);
    }

    private NewMainDialogActivity entryScreenAfterSwitch() throws Exception {
        EGSDK.getInstance().switchAccount();
        NewMainDialogActivity dialog = launchNext(game, NewMainDialogActivity.class);
        settle();
        // Granting storage up front lets entry-screen buttons act at once rather than stopping at
        // a permission request.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return dialog;
    }

    @Test
    public void sdkEventsReachTheCollector() throws Exception {
        // init: no gene id yet, so 37 is kept and the collector is asked for one
        waitFor(() -> SDKCount.getGeneId(game) != null);
        // Kept so that an event's sgid can be compared with it below.
        String geneId = SDKCount.getGeneId(game);
        assertTrue(kept("37"));
        assertEquals("1", count("eg_37"));
        // Nothing has reached the collector yet: 37 is only kept.
        assertTrue(server.events().isEmpty());

        // login success (147) sends the kept 37 with it in one batch, then the store is empty
        game.startLogin();
        waitFor(() -> game.lastLoginCode == 0);
        waitFor(() -> keysAtCollector().containsAll(Arrays.asList("37", "147")) && SDKCount.getAllReupEvent(game).isEmpty());
        assertEquals("1", count("eg_147"));
        // Index 1 is the second event received. Its fields are compared with the device id, the
        // build model and release, and a non-empty time.
        Map<String, String> event = server.events().get(1);
        assertEquals(geneId, event.get("sgid"));
        assertEquals(DEVICE_ID, event.get("d_id"));
        assertEquals("1001", event.get("app"));
        assertEquals("1", event.get("c"));
        assertEquals(Build.MODEL, event.get("pm"));
        assertEquals(Build.VERSION.RELEASE, event.get("v"));
        assertFalse(event.get("time").isEmpty());

        // pay (83), switch account (82) and the guest button (53) are each uploaded at once
        EGSDK.getInstance().pay(new HashMap<String, String>(), code -> { });
        NewMainDialogActivity dialog = entryScreenAfterSwitch();
        // The first login set this to 0; resetting it makes the wait below need the guest-button
        // login.
        game.lastLoginCode = -1;
        view(dialog, "eg_new_entry_login_guest_ll").performClick();
        waitFor(() -> game.lastLoginCode == 0);
        waitFor(() -> keysAtCollector().containsAll(Arrays.asList("83", "82", "53")));
        assertTrue(SDKCount.getAllReupEvent(game).isEmpty());
        // The second login counted 147 again, so that counter reads 2, while 53 was counted once.
        assertEquals("2", count("eg_147"));
        assertEquals("1", count("eg_53"));
    }

    @Test
    public void unreachableCollectorKeepsEventsUntilABatchIsAccepted() throws Exception {
        // Uses a live collector, then a dead one, then a restored one to show that failed uploads
        // lose nothing.
        waitFor(() -> SDKCount.getGeneId(game) != null);
        EGEvent.getInstance().logEvent(game, 41);
        waitFor(() -> SDKCount.getAllReupEvent(game).isEmpty() && keysAtCollector().contains("41"));

        collectorDown();
        EGEvent.getInstance().logEvent(game, 83);   // single upload fails: kept
        waitFor(() -> kept("83"));
        EGEvent.getInstance().logEvent(game, 84);   // batch of the kept ones fails: all kept
        settle();
        assertTrue(kept("83") && kept("84"));
        // 84 was counted once when logged, even though its upload failed.
        assertEquals("1", count("eg_84"));

        System.setProperty("eg.sdk.server", server.baseUrl());
        EGEvent.getInstance().logEvent(game, 85);   // one batch with everything kept, then forgotten
        waitFor(() -> SDKCount.getAllReupEvent(game).isEmpty());
        List<String> keys = keysAtCollector();
        // Sorted because batch order is not fixed. The exact list also shows that 37 and 41,
        // already accepted, were not sent a second time.
        Collections.sort(keys);
        assertEquals(Arrays.asList("37", "41", "83", "84", "85"), keys);
    }

    @Test
    public void eventKeptWhileABatchIsOnItsWayStaysKept() throws Exception {
        waitFor(() -> SDKCount.getGeneId(game) != null);
        EGEvent.getInstance().logEvent(game, 41);   // a batch of the kept 37 and 41 is on its way
        // Saved straight into the store, with a timestamp string, while the batch of 37 and 41 is
        // still in flight.
        EGEventMgr.getInstance().saveReupEvent(game, "90", "1700000000");
        waitFor(() -> keysAtCollector().containsAll(Arrays.asList("37", "41")) && !kept("41"));
        // Accepting the batch removed only what it carried: 90, kept after the batch left, is
        // still there, and 37 is gone.
        assertTrue(kept("90") && !kept("37"));
    }

    @Test
    public void facebookAppEvents() throws Exception {
        // A Facebook login logs a sign-up event to both Facebook and Firebase, while
        // logRegEventEGAcc reaches only Facebook. Counters are keyed by prefix, event and method.
        LoginManager.setDeviceAccount("fb-7001", "Fiona", "biz-7001");
        NewMainDialogActivity dialog = entryScreenAfterSwitch();
        game.lastLoginCode = -1;
        view(dialog, "eg_new_entry_login_fb_ll").performClick();
        waitFor(() -> game.lastLoginCode == 0);
        // the game's own calls
        FbAppEvent.logRegEventEGAcc(game);
        FbAppEvent.loggerLevel(game, 12);
        FbAppEvent.loggerTutorial(game);
        FbAppEvent.logPurchase(game, 4.99);
        FbAppEvent.logEvent(game, "boss_down");

        // The login's registration event comes first, then the game's five calls in call order.
        // Level is a double value to sum and the purchase is in USD.
        assertEquals(Arrays.asList("fb_mobile_complete_registration {fb_registration_method=Facebook}",
                "fb_mobile_complete_registration {fb_registration_method=EGAccount}",
                "fb_mobile_level_achieved {_valueToSum=12.0}", "fb_mobile_tutorial_completion",
                "fb_mobile_purchase {_valueToSum=4.99, fb_currency=USD}", "boss_down"), AppEventsLogger.loggedEvents());
        // the login by type also goes to Firebase; both are counted
        assertEquals(Arrays.asList("sign_up {fb_registration_method=Facebook, sign_up_method=Facebook}"), FirebaseAnalytics.loggedEvents());
        assertEquals("1", count("fb_sign_upFacebook"));
        assertEquals("1", count("firebase_sign_upFacebook"));
        assertEquals("1", count("fb_sign_upEGAccount"));
        // Null, not "0": the EGAccount registration was never sent to Firebase.
        assertEquals(null, count("firebase_sign_upEGAccount"));
    }

    @Test
    public void firebaseEventsAfterInitAreLoggedAndCounted() throws Exception {
        Firebase fb = Firebase.getInstance();   // initFirebase ran in EGSDK.init
        // Each helper maps to a Firebase event name and parameters. logCustomEvent is logged under
        // its own name but counted under firebase_event_name.
        fb.logJoinGroupEvent("guild7");
        fb.logLevelUpEvent("role1", 5);
        fb.logPostScoreEvent("role1", 5, 900);
        fb.logSelectConEvent("hero", "h3");
        fb.logSpendVisualCurEvent("sword", "gem", 30);
        fb.logTutorialBeginEvent();
        fb.logTutorialEndEvent();
        fb.logUnlockAchivEvent("ach1");
        fb.logCustomEvent("boss_down");
        assertEquals(Arrays.asList("join_group {group_id=guild7}", "level_up {character=role1, level=5}",
                "post_score {character=role1, level=5, score=900}", "select_content {content_type=hero, item_id=h3}",
                "spend_virtual_currency {item_name=sword, value=30, virtual_currency_name=gem}",
                "tutorial_begin", "tutorial_complete", "unlock_achievement {achievement_id=ach1}", "boss_down"),
                FirebaseAnalytics.loggedEvents());
        // The key doubles as the assertion message, so a failure names the counter.
        for (String key : new String[]{"join_group", "level_up", "post_score", "select_content", "spend_virtual_currency",
                "tutorial_begin", "tutorial_complete", "unlock_achievement", "event_name"})
            assertEquals(key, "1", count("firebase_" + key));
    }

    @Test
    public void firebaseIndexesTheViewedPage() throws Exception {
        // These lists are reached through static calls, so they are emptied first to hold only
        // this test's entries.
        FirebaseAppIndex.indexedItems().clear();
        FirebaseUserActions.startedActions().clear();
        FirebaseUserActions.endedActions().clear();
        Firebase fb = Firebase.getInstance();
        // Without a VIEW intent on the activity, init, start and stop index and record nothing.
        fb.initFireIndex("https://game.example/articles", "Dragon guide", game);
        fb.onStart();
        fb.onStop();
        assertTrue(FirebaseAppIndex.indexedItems().isEmpty());
        assertTrue(FirebaseUserActions.startedActions().isEmpty() && FirebaseUserActions.endedActions().isEmpty());

        game.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/a/42")));
        fb.initFireIndex("https://game.example/articles", "Dragon guide", game);
        fb.onStart();
        assertEquals(1, FirebaseAppIndex.indexedItems().size());
        assertEquals("https://game.example/articles/42", FirebaseAppIndex.indexedItems().get(0).getUrl());
        assertEquals("Dragon guide", FirebaseAppIndex.indexedItems().get(0).getName());
        assertEquals("https://game.example/articles/42", FirebaseUserActions.startedActions().get(0).getUrl());
        // The view action ends only on onStop.
        assertTrue(FirebaseUserActions.endedActions().isEmpty());
        fb.onStop();
        assertEquals("https://game.example/articles/42", FirebaseUserActions.endedActions().get(0).getUrl());
    }

    @Test
    public void updateLogReachesTheServer() throws Exception {
        EGSDK.getInstance().updateLog("stage 3: boss fight crashed");
        // The text arrives in the server's log list unchanged; the wait allows the upload to
        // finish later.
        waitFor(() -> server.logs().contains("stage 3: boss fight crashed"));
    }

    @Test
    public void resetDeviceStartsAFreshGuest() throws Exception {
        game.startLogin();
        waitFor(() -> game.lastLoginCode == 0);
        String firstCpUid = game.lastUser.cp_uid;
        // After resetDevice the guest button creates a new guest, so its cp_uid differs from the
        // first guest's.
        EGSDK.getInstance().resetDevice();
        NewMainDialogActivity dialog = entryScreenAfterSwitch();
        game.lastLoginCode = -1;
        view(dialog, "eg_new_entry_login_guest_ll").performClick();
        waitFor(() -> game.lastLoginCode == 0);
        assertTrue(game.lastUser.is_visitor);
        assertNotEquals(firstCpUid, game.lastUser.cp_uid);
    }
}
