// Stand-in for Play Games services' PlayersClient: the current player, or a failed task when no
// player is signed in on the device.

package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {

    /** Play services' "sign in required" status. */
    private static final int SIGN_IN_REQUIRED = 4;

    PlayersClient() {
    }

    public Task<Player> getCurrentPlayer() {
        Player player = PlayGames.devicePlayer();
        if (player == null) {
            return Tasks.forException(new ApiException(SIGN_IN_REQUIRED));
        }
        return Tasks.forResult(player);
    }
}
