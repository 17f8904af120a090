/*
 * Calls EGSDK's achievement methods as a game would and checks PlayGames.unlockedAchievements()
 * and the activities started on game. Whether sign-in succeeds depends on
 * PlayGames.setDevicePlayer, so tests first call without a player to check that nothing happens,
 * then set one and repeat. The stop-and-start test expects the connection to outlive the
 * lifecycle.
 */
package com.rensara.sdk;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.PlayGames;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.third.google.basegameutils.GgAchievements;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Google Play Games achievements through the game's EGSDK calls, over the Play Games stand-in. */
public class AchievementsTest extends SdkTestBase {

    private final EGSDK sdk = EGSDK.getInstance();

    @Test
    public void connectGoogleConnectsOnlyWithADevicePlayerAndUnlockNeedsIt() throws Exception {
        sdk.connectGoogle();
        sdk.achievementUnlock("ach_before");
        PlayGames.setDevicePlayer("player-1", "Player One");
        // The failed sign-in left the SDK disconnected: an unlock now still unlocks nothing.
        sdk.achievementUnlock("ach_disconnected");
        assertEquals(Collections.emptyList(), PlayGames.unlockedAchievements());
        assertNull(shadowOf(game).getNextStartedActivity());

        sdk.connectGoogle();
        sdk.achievementUnlock("ach_1");
        sdk.achievementUnlock("ach_2");
        // Unlocks are recorded in call order.
        assertEquals(Arrays.asList("ach_1", "ach_2"), PlayGames.unlockedAchievements());
        assertNull("connecting starts no screen", shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void doShowAchievementsWhenNotConnectedConnectsFirst() throws Exception {
        sdk.doShowAchievements();
        // Without a device player the connect-first path stops at sign-in, so nothing is started
        // for a result.
        assertNull("no player: no screen", shadowOf(game).getNextStartedActivityForResult());

        PlayGames.setDevicePlayer("player-1", "Player One");
        sdk.doShowAchievements();
        assertAchievementsScreenStarted();
        // It connected on the way: unlocking works without connectGoogle.
        sdk.achievementUnlock("ach_1");
        assertEquals(Collections.singletonList("ach_1"), PlayGames.unlockedAchievements());
    }

    @Test
    public void unlocksAfterTheGameStopsAndStartsStillReachPlayGames() throws Exception {
        PlayGames.setDevicePlayer("pg-4471", "Player One");
        sdk.connectGoogle();
        sdk.achievementUnlock("ach_a");
        // The instrumentation runs GameActivity's onStop and onStart, which forward to EGSDK, so
        // this covers the SDK's own stop and start handling.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(game);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(game);
        sdk.achievementUnlock("ach_b");
        assertEquals(Arrays.asList("ach_a", "ach_b"), PlayGames.unlockedAchievements());
    }

    private void assertAchievementsScreenStarted() {
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // The action shows this is the achievements screen, and the request code shows it came
        // from GgAchievements.showAchievements.
        assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, started.intent.getAction());
        assertEquals(GgAchievements.RC_ACHIEVEMENT_UI, started.requestCode);
        // A second queued start would mean the screen was requested twice.
        assertNull("started once", shadowOf(game).getNextStartedActivityForResult());
    }
}
