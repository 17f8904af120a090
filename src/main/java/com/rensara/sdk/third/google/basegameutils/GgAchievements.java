/*
 * Wraps Google Play Games for one activity, and initAchieve must store that activity before any
 * other call because every Play Games client here is built from it. connect signs in and fetches
 * the current player into mPlayer, but only when the sign-in result is authenticated.
 * achievementUnlock and doShowAchievements read mPlayer to decide whether to act, connect first,
 * or skip. The sign-in, player and screen tasks report failures through the shared mLogFailure,
 * which only logs, so a failed step leaves mPlayer unchanged and callers get no error.
 */
package com.rensara.sdk.third.google.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.rensara.utils.EGUtil;

/**
 * Singleton over Google Play Games achievements: signs in the player, unlocks achievements and
 * shows the achievements screen while connected.
 */
public class GgAchievements {

    private static final String TAG = "GgAchievements";

    /** Request code of the achievements screen; distinct from ThirdCodeHelper's 9001 and 9002. */
    public static final int RC_ACHIEVEMENT_UI = 9003;

    /**
     * Created lazily by getInstance and kept for the process, so the stored activity and player
     * persist across callers.
     */
    private static GgAchievements mInstance;

    private Activity mActivity;
    /** The signed-in player; null while disconnected. */
    private Player mPlayer;

    /**
     * Shared by each task chain in this class; logging is its only effect, so no caller learns of
     * a failure.
     */
    private final OnFailureListener mLogFailure = new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception e) {
            EGUtil.log(TAG, "Play Games call failed: " + e.getMessage());
        }
    };

    public static GgAchievements getInstance() {
        if (mInstance == null) {
            mInstance = new GgAchievements();
        }
        return mInstance;
    }

    public void initAchieve(Activity activity) {
        mActivity = activity;
    }

    public void connectGoogle() {
        connect(false);
    }

    public void achievementUnlock(String achievementId) {
        // Without a player the unlock is dropped, not queued, so a later connect does not replay
        // it.
        if (mPlayer == null) {
            EGUtil.log(TAG, "achievementUnlock " + achievementId + ": not connected");
            return;
        }
        // No result is observed here, so the log below records the request, not its outcome.
        PlayGames.getAchievementsClient(mActivity).unlock(achievementId);
        EGUtil.log(TAG, "achievementUnlock " + achievementId);
    }

    /**
     * Shows the achievements screen, connecting first when not connected.
     */
    public void doShowAchievements() {
        if (mPlayer == null) {
            connect(true);
        } else {
            showAchievements();
        }
    }

    /** Keeps the player: Play Games has no connection to release. */
    public void onStop() {
        if (mPlayer != null) {
            EGUtil.log(TAG, "onStop, still signed in " + mPlayer.getPlayerId());
        }
    }

    /**
     * showAfter lets doShowAchievements reuse the sign-in chain and open the screen only after
     * mPlayer has been set.
     */
    private void connect(final boolean showAfter) {
        PlayGames.getGamesSignInClient(mActivity).signIn().addOnSuccessListener(new OnSuccessListener<AuthenticationResult>() {
            @Override
            public void onSuccess(AuthenticationResult result) {
                // A sign-in task can succeed while the player is still unauthenticated, so the
                // check is needed here; mPlayer is then left unchanged.
                if (!result.isAuthenticated()) {
                    EGUtil.log(TAG, "connectGoogle: not signed in to Play Games");
                    return;
                }
                PlayGames.getPlayersClient(mActivity).getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>() {
                    @Override
                    public void onSuccess(Player player) {
                        mPlayer = player;
                        EGUtil.log(TAG, "connected " + player.getPlayerId() + " " + player.getDisplayName());
                        if (showAfter) {
                            showAchievements();
                        }
                    }
                }).addOnFailureListener(mLogFailure);
            }
        }).addOnFailureListener(mLogFailure);
    }

    private void showAchievements() {
        PlayGames.getAchievementsClient(mActivity).getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                // RC_ACHIEVEMENT_UI tags the result so the activity's onActivityResult can tell
                // this screen's return from others.
                mActivity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
            }
        }).addOnFailureListener(mLogFailure);
    }
}
