/*
 * Base for the SDK's activities. onCreate sets up EGEvent with this activity and registers it with
 * EGSDKMgr. onDestroy calls EGTurAsyncTask.handlerRemove() and unregisters the activity before the
 * framework teardown runs.
 */
package com.rensara.sdk.activity;

import android.app.Activity;
import android.os.Bundle;

import com.rensara.event.EGEvent;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.utils.EGTurAsyncTask;

public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EGEvent.getInstance().initEgEvent(this);
        EGSDKMgr.getInstance().addActivity(this);
    }


    @Override
    protected void onDestroy() {
        EGTurAsyncTask.handlerRemove();
        EGSDKMgr.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
