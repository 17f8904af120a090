// Stand-in for the Cocos Analytics SDK's task run after an event is added: check the store and
// upload.
package com.cocos.analytics.b;

final class e implements Runnable {
    private final AnalyticsEventManager mManager;

    e(AnalyticsEventManager manager) {
        mManager = manager;
    }

    @Override
    public void run() {
        AnalyticsEventManager.checkAndUploadLog(mManager);
    }
}
