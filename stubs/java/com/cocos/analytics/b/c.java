// Stand-in for the Cocos Analytics SDK's heartbeat task (every 60 s): sends a heartbeat event
// while the heartbeat is on.
package com.cocos.analytics.b;

final class c implements Runnable {
    private final AnalyticsEventManager mManager;

    c(AnalyticsEventManager manager) {
        mManager = manager;
    }

    @Override
    public void run() {
        AnalyticsEventManager.sendHeartbeat(mManager);
    }
}
