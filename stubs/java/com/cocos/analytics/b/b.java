// Stand-in for the Cocos Analytics SDK's periodic task (every 30 s): check the store and upload.
package com.cocos.analytics.b;

final class b implements Runnable {
    private final AnalyticsEventManager mManager;

    b(AnalyticsEventManager manager) {
        mManager = manager;
    }

    @Override
    public void run() {
        AnalyticsEventManager.checkAndUploadLog(mManager);
    }
}
