/*
 * Drives AnalyticsEventManager through its add, heartbeat, check and destroy paths, and observes
 * the results through CAAgent.uploaded(), f.b() and f.c(). setUp resets CAAgent, and tests call
 * CAAgent.init before they expect uploads. Background work runs on the manager's executor and on a
 * private scheduler reached by reflection. Tests block those threads with the release latch to
 * hold back an upload or a check, then poll with await until uploadFuture is done and the expected
 * values hold.
 */
package com.cocos.analytics.b;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.a.c;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The Cocos analytics event manager over the Cocos Analytics stand-in (collector and record store). */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventManagerTest {

    private AnalyticsEventManager manager;
    /**
     * Also counted down in tearDown, so a task still waiting in awaitRelease finishes instead of
     * holding a thread.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void setUp() {
        CAAgent.reset();
        manager = new AnalyticsEventManager();
    }

    @After
    public void tearDown() throws Exception {
        release.countDown();
        // shutdownNow on both pools interrupts leftover tasks before CAAgent is reset for the next
        // test.
        scheduler().shutdownNow();
        manager.executor.shutdownNow();
        CAAgent.reset();
    }

    @Test
    public void addedEventIsUploadedToTheCollectorAndLeavesTheStore() throws Exception {
        CAAgent.init(RuntimeEnvironment.getApplication());
        // The note holds an apostrophe and double quotes, so the assertions below check that both
        // survive the round trip to JSON and back.
        manager.addEvent(new c("level_up", new JSONObject().put("level", 3).put("note", "it's \"done\"")));
        // Waiting on uploadDone as well as on the count keeps f.c() from being read while the
        // upload is still finishing.
        await(() -> CAAgent.uploaded().size() == 1 && uploadDone());

        JSONObject record = new JSONObject(CAAgent.uploaded().get(0));
        assertEquals("level_up", record.getString("name"));
        assertEquals(3, record.getJSONObject("params").getInt("level"));
        assertEquals("it's \"done\"", record.getJSONObject("params").getString("note"));
        assertEquals(0, f.c());
    }

    @Test
    public void heartbeatAddsAHeartbeatEventOnlyWhileOn() throws Exception {
        CAAgent.init(RuntimeEnvironment.getApplication());
        manager.startHeartbeat();
        AnalyticsEventManager.sendHeartbeat(manager);
        await(() -> CAAgent.uploaded().size() == 1 && uploadDone());
        JSONObject heartbeat = new JSONObject(CAAgent.uploaded().get(0));
        assertEquals("heartbeat", heartbeat.getString("name"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(),
                heartbeat.getJSONObject("params").getString("packageName"));

        manager.stopHeartbeat();
        AnalyticsEventManager.sendHeartbeat(manager);
        manager.addEvent(new c("marker", null));
        // Waiting for at least two uploads, not exactly two, lets an extra heartbeat reach the
        // size assertion below, with the list in its message, instead of timing out here.
        await(() -> CAAgent.uploaded().size() >= 2 && uploadDone() && f.c() == 0);
        List<String> uploaded = CAAgent.uploaded();
        assertEquals("no heartbeat while off: " + uploaded, 2, uploaded.size());
        assertEquals("marker", new JSONObject(uploaded.get(1)).getString("name"));
    }

    @Test
    public void destroyFlushesPendingEventsIntoTheStore() throws Exception {
        CAAgent.init(RuntimeEnvironment.getApplication());
        AnalyticsEventManager.checkAndUploadLog(manager);  // opens the store; nothing to upload
        scheduler().submit(this::awaitRelease);            // holds back the check addEvent schedules
        manager.addEvent(new c("quit", null));
        // destroy runs while the scheduled check is still held, so the 1 from f.c() comes from
        // destroy itself and nothing has been uploaded yet.
        manager.destroy();
        assertEquals(1, f.c());
        assertEquals(Collections.emptyList(), CAAgent.uploaded());

        release.countDown();
        await(() -> CAAgent.uploaded().size() == 1 && uploadDone() && f.c() == 0);
    }

    @Test
    public void checkWaitsForARunningUploadBeforeStartingAnother() throws Exception {
        CAAgent.init(RuntimeEnvironment.getApplication());
        // A task blocked on release is put in uploadFuture, so the manager sees an upload still
        // running.
        Future<?> running = manager.executor.submit(this::awaitRelease);
        manager.uploadFuture = running;
        manager.addEvent(new c("first", null));
        drainScheduler();
        assertEquals(1, f.c());
        assertSame("no second upload started", running, manager.uploadFuture);
        assertEquals(Collections.emptyList(), CAAgent.uploaded());

        release.countDown();
        // A second, explicit check is needed because the check addEvent scheduled has already run
        // and returned while the first upload was busy.
        await(this::uploadDone);
        AnalyticsEventManager.checkAndUploadLog(manager);
        await(() -> CAAgent.uploaded().size() == 1 && uploadDone() && f.c() == 0);
    }

    @Test
    public void checkDoesNothingUntilCAAgentIsInited() throws Exception {
        manager.addEvent(new c("early", null));
        AnalyticsEventManager.checkAndUploadLog(manager);
        drainScheduler();  // the check addEvent scheduled ran too
        assertFalse("store not opened", f.b());
        assertEquals(Collections.emptyList(), CAAgent.uploaded());
        // No check before init may start an upload, so uploadFuture stays null.
        assertTrue(manager.uploadFuture == null);

        // The event stayed pending: the first check after init uploads it.
        CAAgent.init(RuntimeEnvironment.getApplication());
        AnalyticsEventManager.checkAndUploadLog(manager);
        await(() -> CAAgent.uploaded().size() == 1 && uploadDone() && f.c() == 0);
        assertEquals("early", new JSONObject(CAAgent.uploaded().get(0)).getString("name"));
    }

    private boolean uploadDone() {
        // null counts as not done, so polling waits until a check has started an upload.
        return manager.uploadFuture != null && manager.uploadFuture.isDone();
    }

    private Void awaitRelease() throws InterruptedException {
        // Bounded at 10 seconds so a test that never releases can't hang a pool thread. Returning
        // Void makes this a Callable for submit.
        release.await(10, TimeUnit.SECONDS);
        return null;
    }

    /** Waits until the tasks already queued on the manager's scheduler have run. */
    private void drainScheduler() throws Exception {
        // get fails with TimeoutException after 5 seconds rather than hanging the test.
        scheduler().submit(() -> { }).get(5, TimeUnit.SECONDS);
    }

    private ScheduledExecutorService scheduler() throws Exception {
        Field field = AnalyticsEventManager.class.getDeclaredField("scheduler");
        field.setAccessible(true);
        return (ScheduledExecutorService) field.get(manager);
    }

    /** Polls, bounded, while the manager's threads work. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Up to 500 checks 10 ms apart, about 5 seconds, then one last check that fails the test
        // if the condition still does not hold.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
        }
        assertTrue("condition not reached", condition.call());
    }
}
