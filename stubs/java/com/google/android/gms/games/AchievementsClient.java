// Stand-in for Play Games services' AchievementsClient: unlock records the id on the device (see
// PlayGames.unlockedAchievements); the achievements screen is an intent with ACTION_SHOW_ACHIEVEMENTS.

package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {

    /** Action of the stand-in's achievements screen intent. */
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    AchievementsClient() {
    }

    public void unlock(String id) {
        PlayGames.unlock(id);
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }
}
