// Stand-in for Play Games services' GamesSignInClient: sign-in answers at once, authenticated when
// the device has a player (PlayGames.setDevicePlayer), otherwise not (the user cancelled).

package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {

    GamesSignInClient() {
    }

    public Task<AuthenticationResult> signIn() {
        return Tasks.forResult(new AuthenticationResult(PlayGames.devicePlayer() != null));
    }
}
