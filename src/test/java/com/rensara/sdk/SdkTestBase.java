/*
 * Gives every Robolectric test a fresh SDK. A new PlatformServer runs per test, SDK statics are
 * reset by reflection, third-party library recorders are cleared, ANDROID_ID is fixed, and a
 * GameActivity is built whose init has already stored the server's config. Subclasses then move
 * through screens with launchNext and view, using waitFor and settle to run posted main-thread
 * work while background requests finish. stopServer shuts down each test's server.
 */
package com.rensara.sdk;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.cocos.analytics.CAAgent;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.PlayGames;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rensara.example.GameActivity;
import com.rensara.sdk.pay.gp.IabHelper;
import com.rensara.sdk.third.ThirdCodeHelper;
import com.rensara.server.PlatformServer;
import com.rensara.utils.EGPreference;
import com.rensara.utils.RUtils;
import com.skplanet.dodo.IapPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the platform server stand-in for each test, points the SDK at it, clears the SDK's
 * singletons and the stand-ins' state, and launches the example game activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Every listed class must exist, or Class.forName throws and setup fails for all tests.
     */
    private static final String[] SINGLETONS = {
            "com.rensara.sdk.api.EGSDK", "com.rensara.sdk.api.EGSDKImpl", "com.rensara.sdk.mgr.EGLoginMgr",
            "com.rensara.sdk.mgr.LoginMgr", "com.rensara.sdk.mgr.EGSDKMgr", "com.rensara.sdk.mgr.NetWorkMgr",
            "com.rensara.sdk.mgr.EGPayMgr", "com.rensara.sdk.mgr.AdvMgr", "com.rensara.sdk.mgr.AccountMgr",
            "com.rensara.sdk.mgr.EGLoginBindMgr", "com.rensara.event.EGEvent", "com.rensara.event.EGEventMgr",
            "com.rensara.event.EventNetwork", "com.rensara.sdk.pay.gp.GGPay", "com.rensara.sdk.pay.os.OnestorePay",
            "com.rensara.sdk.pay.egpoint.EGPointPay", "com.rensara.sdk.third.facebook.Fb",
            "com.rensara.sdk.third.google.Gp", "com.rensara.sdk.third.google.basegameutils.GgAchievements",
            "com.rensara.sdk.third.firebase.Firebase", "com.rensara.sdk.third.firebase.FirebaseEvent",
            "com.rensara.sdk.third.firebase.FirebaseIndex", "com.rensara.sdk.activity.NewMainDialogActivity"};

    /** The device's ANDROID_ID (a real device has one; Robolectric's has none). */
    protected static final String DEVICE_ID = "a1b2c3d4e5f60718";

    protected PlatformServer server;
    protected GameActivity game;

    @Before
    public void startSdk() throws Exception {
        server = new PlatformServer();
        server.start();
        // Set after start, because baseUrl is only known then, and before the game activity is
        // built.
        System.setProperty("eg.sdk.server", server.baseUrl());
        for (String name : SINGLETONS) {
            Class<?> cls = Class.forName(name);
            for (Field field : cls.getDeclaredFields()) {
                // Only static fields typed exactly as their declaring class are nulled; other
                // statics that carry state between tests are reset one by one below.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == cls) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        setStatic("com.rensara.sdk.mgr.NetWorkMgr", "egpoint", "-100");
        setStatic("com.rensara.sdk.mgr.EGSDKMgr", "showPerDialog", -1);
        setStatic("com.rensara.sdk.mgr.EGSDKMgr", "cpResumeDialog", null);
        setStatic("com.rensara.utils.UiUtil", "mDialog", null);
        setStatic("com.rensara.utils.PermissionUtils", "fragShow", true);
        LoginManager.clearDeviceAccount();
        GoogleSignIn.clearDeviceAccount();
        PlayGames.clearDevicePlayer();
        IabHelper.reset();
        IapPlugin.reset();
        CAAgent.reset();
        AppEventsLogger.loggedEvents().clear();
        FirebaseAnalytics.loggedEvents().clear();
        // Robolectric's device has no ANDROID_ID, so a fixed one is stored before the game starts.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Waits until init has stored both the Google key and thirdpay, so every test starts from
        // a configured SDK.
        waitFor(() -> EGPreference.getCfgGoogleKey(game) != null && EGPreference.getCfgParams(game, "thirdpay", null) != null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void setStatic(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper, in a short bounded loop, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 300 rounds with a 10 ms sleep each, about 3 s plus looper time; then the final
        // assert fails the test with "condition not reached".
        for (int i = 0; i < 300 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One more idle runs any work posted by the step that satisfied the condition.
        ShadowLooper.idleMainLooper();
        assertTrue("condition not reached", condition.call());
    }

    /** Lets pending background work and its posted UI work finish. */
    protected static void settle() throws Exception {
        // A fixed wait of about 300 ms with no condition, used before asserting that something did
        // not happen.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** Builds the next activity started from the given one, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launchNext(Activity from, Class<T> cls) throws Exception {
        // getNextStartedActivity consumes the intent, so each started activity can be launched
        // only once. A different target class fails with the component name in the message.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(cls.getName()));
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Answers the Google sign-in screen started for result, OK, as the system delivers it. */
    protected static void answerGoogleSignIn(Activity from) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // Only a start with RC_SIGN_IN is accepted; its result is delivered as RESULT_OK with an
        // empty Intent.
        assertEquals(ThirdCodeHelper.RC_SIGN_IN, started.requestCode);
        shadowOf(from).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        settle();
    }

    protected static <V extends View> V view(Activity activity, String idName) {
        // findViewById returns null when the view is not in the current layout, which the waitFor
        // loops in the tests depend on.
        return activity.findViewById(RUtils.getViewId(activity, idName));
    }

    protected static String toast() {
        // Text of the most recent toast, which the tests compare to resource strings or state-code
        // strings.
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String str(Activity activity, String name) {
        return RUtils.getString(activity, name);
    }
}
