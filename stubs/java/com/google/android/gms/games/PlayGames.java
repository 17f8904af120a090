// Stand-in for Play Games services' PlayGames entry point. The "device" has no Play Games player
// unless a test puts one on it (setDevicePlayer); without one a sign-in answers not authenticated.
// The achievements unlocked on the device are kept and readable (unlockedAchievements).

package com.google.android.gms.games;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class PlayGames {

    private static final String TAG = "PlayGames";

    private static Player sDevicePlayer;
    private static final List<String> sUnlocked = new ArrayList<String>();

    private PlayGames() {
    }

    /** Test hook: puts a Play Games player on the device; sign-in then answers with it. */
    public static synchronized void setDevicePlayer(String playerId, String displayName) {
        sDevicePlayer = new Player(playerId, displayName);
    }

    /** Test hook: removes the device's player and forgets the unlocked achievements. */
    public static synchronized void clearDevicePlayer() {
        sDevicePlayer = null;
        sUnlocked.clear();
    }

    /** The ids of the achievements unlocked on the device, in unlock order (a copy). */
    public static synchronized List<String> unlockedAchievements() {
        return new ArrayList<String>(sUnlocked);
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }

    static synchronized Player devicePlayer() {
        return sDevicePlayer;
    }

    static synchronized void unlock(String achievementId) {
        if (sDevicePlayer == null) {
            Log.w(TAG, "unlock " + achievementId + ": no player signed in");
            return;
        }
        if (!sUnlocked.contains(achievementId)) {
            sUnlocked.add(achievementId);
        }
        Log.i(TAG, "unlocked " + achievementId + " for " + sDevicePlayer.getPlayerId());
    }
}
