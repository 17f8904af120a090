// Stand-in for the Cocos Analytics SDK's upload task: moves pending events into the store, then
// hands the stored records, oldest first and in batches, to CAAgent's collector and deletes each
// batch once it was taken.
package com.cocos.analytics.b;

import com.cocos.analytics.CAAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;

final class d implements Runnable {
    private static final int BATCH = 50;
    private final AnalyticsEventManager mManager;

    d(AnalyticsEventManager manager) {
        mManager = manager;
    }

    @Override
    public void run() {
        mManager.flushPendingEvents();
        while (true) {
            LinkedHashMap<Long, String> records = f.readRecords(BATCH);
            if (records.isEmpty()) {
                return;
            }
            if (!CAAgent.sharedInstance().upload(new ArrayList<>(records.values()))) {
                com.cocos.analytics.c.b.b("upload failed, " + records.size() + " records kept");
                return;
            }
            long lastId = 0;
            for (Long id : records.keySet()) {
                lastId = id;
            }
            f.deleteUpTo(lastId);
        }
    }
}
