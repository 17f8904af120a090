package com.rensara.sdk.mgr;

import android.content.Intent;
import android.os.Bundle;

/**
 * Host-activity lifecycle calls the game forwards to the SDK.
 */
public interface EGSDKLifeCycle {

    /**
     * The game calls each method from the same-named callback of its own activity.
     */
    void onCreate(Bundle savedInstanceState);

    void onPause();

    void onResume();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onSaveInstanceState(Bundle outState);

    void onStop();

    void onStart();
}
