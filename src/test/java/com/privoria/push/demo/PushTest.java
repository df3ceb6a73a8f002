/*
 * Robolectric tests of the push scheduler as the game uses it. Each test queues pushes through
 * PushManager and reads back the pending entries from the cache file setFile.dat. It drives
 * DateTimeService by handing it the start intent that was requested and then broadcasting time
 * ticks. It checks the posted notifications and the ModernTracker log lines. A test must deliver
 * the service start before ticking, because the tick only reaches a receiver once the service has
 * run. setUp resets the service's static fields, so each test begins as a fresh process would.
 */
package com.privoria.push.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jelly.monster.adventure.UnityPlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private Application app;
    private Activity activity;
    private NotificationManager notifications;
    /**
     * Built on the first runStartedService call and reused after that, so a second start command
     * reaches the same service instance.
     */
    private ServiceController<DateTimeService> service;

    @Before
    public void setUp() {
        // The static set, id map and path would otherwise carry entries from an earlier test in
        // the same JVM.
        restart();
        // StartAllPushes picks its text by the default locale, so the locale is pinned here and
        // restored in tearDown after tests that switch it.
        Locale.setDefault(Locale.ENGLISH);
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        Locale.setDefault(Locale.ENGLISH);
    }

    /** What a new process starts with: no set in memory and no path. */
    private static void restart() {
        // restartedProcessRebuildsSetFromFile calls this after scheduling, so pending entries can
        // only come back from the file.
        ReflectionHelpers.setStaticField(DateTimeService.class, "pushInfoSet", null);
        ReflectionHelpers.setStaticField(DateTimeService.class, "IDintoObj", null);
        DateTimeService.path = "";
    }

    /** Hands the service the start that the last call asked Android for, creating it once. */
    private void runStartedService() {
        // Each call consumes one recorded start, so a test calls this once per start it expects;
        // with none recorded, started is null and the next line throws.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DateTimeService.class.getName(), started.getComponent().getClassName());
        if (service == null) service = Robolectric.buildService(DateTimeService.class, started).create();
        // The start command has flags 0 and start id 1.
        service.withIntent(started).startCommand(0, 1);
    }

    private void tick() {
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // The broadcast is only queued until the main looper is idled, which delivers it to the
        // service's receivers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The cache file's entries by id: time, title, text, icon, id, delay, countLeft. */
    private Map<Integer, List<String>> saved() throws Exception {
        List<String> lines = Files.readAllLines(new File(app.getCacheDir(), "setFile.dat").toPath());
        Map<Integer, List<String>> entries = new HashMap<Integer, List<String>>();
        for (int i = 0; i < Integer.parseInt(lines.get(0)); i++) {
            List<String> entry = lines.subList(1 + 7 * i, 8 + 7 * i);
            entries.put(Integer.parseInt(entry.get(4)), entry);
        }
        return entries;
    }

    private String title(int id) {
        return shadowOf(notifications).getNotification(id).extras.getString(Notification.EXTRA_TITLE);
    }

    private long shows(String event) {
        // ShadowLog keeps every line for the whole test, so these counts add up across calls; the
        // repeat test expects 3, then 6, then 7.
        return ShadowLog.getLogsForTag("ModernTracker").stream().filter(l -> l.msg.contains(event)).count();
    }

    @Test
    public void showPushSavesEntryOnceAndIgnoresPendingId() throws Exception {
        long before = System.currentTimeMillis();
        // The arguments are id, delay in seconds, repeat in seconds, show count, icon, title and
        // text. So id 7 is due at least 60,000 ms from now, its saved delay is 30000 and its
        // countLeft is 2.
        PushManager.showPush(app, 7, 60, 30, 2, "notify_icon", "Title", "Text");
        // The same id while 7 is still pending must leave the first entry untouched.
        PushManager.showPush(app, 7, 0, 0, 1, "other", "Again", "Again");

        List<String> entry = saved().get(7);
        assertEquals(1, saved().size());
        assertTrue(Long.parseLong(entry.get(0)) >= before + 60000);
        assertEquals(List.of("Title", "Text", "notify_icon", "7", "30000", "2"), entry.subList(1, 7));
    }

    @Test
    public void stopPushIdRemovesEntryAndIgnoresUnknownId() throws Exception {
        PushManager.showPush(app, 7, 60, 0, 1, "notify_icon", "A", "a");
        PushManager.showPush(app, 8, 60, 0, 1, "notify_icon", "B", "b");
        PushManager.stopPushId(app, 7);
        // An unknown id must not fail and must leave entry 8.
        PushManager.stopPushId(app, 99);
        assertEquals(List.of(8), List.copyOf(saved().keySet()));
    }

    @Test
    public void initPushServiceStartsServiceListeningForTimeChanges() {
        PushManager.initPushService(activity);
        runStartedService();
        for (String action : new String[] {Intent.ACTION_TIME_TICK, Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIME_CHANGED}) {
            // All three actions must have a receiver: each minute tick, a date change and a manual
            // clock change.
            assertTrue(action, shadowOf(app).hasReceiverForIntent(new Intent(action)));
        }
    }

    @Test
    public void tickPostsDuePushAndDropsItsLastShow() throws Exception {
        // A delay of 0 makes the entry due at the first tick, and a count of 1 means it is dropped
        // after that show.
        PushManager.showPush(app, 7, 0, 0, 1, "notify_icon", "Title", "Text");
        runStartedService();
        tick();

        Notification shown = shadowOf(notifications).getNotification(7);
        assertEquals("Title", title(7));
        assertEquals("Text", shown.extras.getString(Notification.EXTRA_TEXT));
        // The icon name is resolved as a drawable of the app's package. The non-zero check shows
        // such a resource exists, so the equality is not 0 == 0.
        assertEquals(app.getResources().getIdentifier("notify_icon", "drawable", app.getPackageName()),
                shown.getSmallIcon().getResId());
        assertTrue(shown.getSmallIcon().getResId() != 0);
        assertEquals(1, shows("PUSH_SHOW"));
        assertTrue(saved().isEmpty());
    }

    @Test
    public void tickPostsNothingBeforeDueTime() throws Exception {
        // The clock is not advanced, so an entry 60 s ahead is still pending after a tick and
        // stays in the file.
        PushManager.showPush(app, 7, 60, 0, 1, "notify_icon", "Title", "Text");
        runStartedService();
        tick();
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(1, saved().size());
    }

    @Test
    public void eachTickPostsOnlyTheEarliestEntry() {
        PushManager.showPush(app, 5, 0, 0, 1, "notify_icon", "Later", "b");
        // A delay of -60 makes id 9 due one minute before id 5.
        PushManager.showPush(app, 9, -60, 0, 1, "notify_icon", "Earlier", "a");
        runStartedService();
        // A second start goes to the same service, and still only one push is expected per tick.
        PushManager.initPushService(app);
        runStartedService();

        tick();
        assertNull(shadowOf(notifications).getNotification(5));
        assertEquals("Earlier", title(9));
        tick();
        assertEquals("Later", title(5));
    }

    @Test
    public void repeatsCountDownOrRunForeverAndSaveTheirNewTime() throws Exception {
        PushManager.showPush(app, 1, 0, 0, 3, "notify_icon", "Three", "t");
        runStartedService();
        tick();
        // Element 6 is countLeft: 3 counts down to 2, then to 1, and the entry is removed after
        // the third show.
        assertEquals("2", saved().get(1).get(6));
        tick();
        assertEquals("1", saved().get(1).get(6));
        tick();
        assertEquals(3, shows("PUSH_SHOW"));
        assertTrue(saved().isEmpty());

        // A count of 0 repeats without end; countLeft stays "0" and every tick shows it, taking
        // the total from 3 to 6.
        PushManager.showPush(app, 2, 0, 0, 0, "notify_icon", "Forever", "f");
        for (int i = 0; i < 3; i++) tick();
        assertEquals(6, shows("PUSH_SHOW"));
        assertEquals("0", saved().get(2).get(6));
        PushManager.stopPushId(app, 2);

        // With a 3600 s repeat, the first tick shows it and moves its time 3,600,000 ms forward.
        // The second tick, with the clock unchanged, shows nothing, so the total stays 7.
        PushManager.showPush(app, 3, 0, 3600, 0, "notify_icon", "Hourly", "h");
        long first = Long.parseLong(saved().get(3).get(0));
        tick();
        tick();
        assertEquals(7, shows("PUSH_SHOW"));
        assertEquals(first + 3600000, Long.parseLong(saved().get(3).get(0)));
    }

    @Test
    public void restartedProcessRebuildsSetFromFile() {
        PushManager.showPush(app, 7, 0, 0, 1, "notify_icon", "Title", "Text");
        runStartedService();
        // This drops the in-memory set while the service keeps running. The tick still posting id
        // 7 proves the set is rebuilt from setFile.dat.
        restart();
        tick();
        assertEquals("Title", title(7));
    }

    @Test
    public void tappingNotificationOpensGameAndClearsNotifications() throws Exception {
        PushManager.showPush(app, 7, 0, 0, 1, "notify_icon", "Title", "Text");
        runStartedService();
        tick();

        // Sending the tap intent and idling lets its target run. The test expects the game
        // activity to start, a PUSH_CLICK event, and no notification left.
        shadowOf(notifications).getNotification(7).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, shows("PUSH_CLICK"));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void startAllPushesSchedulesBothNear17UtcEveryFourDays() throws Exception {
        long now = System.currentTimeMillis();
        // Epoch milliseconds count whole UTC days, so now - now % DAY is today's 00:00 UTC and
        // adding 17 h gives 17:00 UTC. For example, at 18:00 UTC that time is an hour past, so the
        // next day's 17:00 is used.
        long at17 = now - now % DAY + 17 * 3600000L;
        if (at17 <= now - 60000) at17 += DAY;
        PushManager.StartAllPushes(activity);

        Map<Integer, List<String>> saved = saved();
        for (int id : new int[] {101, 102}) {
            // Push 102 is expected two days after 101. Each may fall up to 4 h plus one minute
            // after 17:00, and element 5, the repeat, must be four days.
            long late = Long.parseLong(saved.get(id).get(0)) - at17 - (id == 102 ? 2 * DAY : 0);
            assertTrue(late >= 0 && late <= 4 * 3600000L + 60000);
            assertEquals(String.valueOf(4 * DAY), saved.get(id).get(5));
            assertEquals("0", saved.get(id).get(6));
        }
        assertEquals("Play with Jelly Monsters right now!", saved.get(101).get(2));
    }

    @Test
    public void onlyRussianGetsRussianText() throws Exception {
        Locale.setDefault(new Locale("ru"));
        PushManager.StartAllPushes(activity);
        // Element 2 is the text; under ru it is the Russian line.
        assertEquals("Заходи в гости к желейным монстрам!", saved().get(102).get(2));

        PushManager.StopAllPushes(activity);
        // Any other language, such as German, gets the English text.
        Locale.setDefault(Locale.GERMAN);
        PushManager.StartAllPushes(activity);
        assertEquals("Hey, Jelly Country is waiting for you!", saved().get(102).get(2));
    }

    @Test
    public void showPushLifesSchedulesEnergyPushOnce() throws Exception {
        long before = System.currentTimeMillis();
        PushManager.ShowPushLifes(activity, 300);
        List<String> entry = saved().get(103);
        // Id 103 is due at least 300 s from now, repeats every 60,000 ms and is shown once.
        assertTrue(Long.parseLong(entry.get(0)) >= before + 300000);
        assertEquals(List.of("Energy is full! Let's play right now!", "notify_icon", "103", "60000", "1"), entry.subList(2, 7));
    }

    @Test
    public void showPushGatesSchedulesGatesPushOnce() throws Exception {
        PushManager.ShowPushGates(activity, 300);
        assertEquals(List.of("Gates were opened!", "notify_icon", "104", "60000", "1"), saved().get(104).subList(2, 7));
    }

    @Test
    public void stopAllPushesCancelsTheGamesPushes() throws Exception {
        PushManager.StartAllPushes(activity);
        PushManager.ShowPushLifes(activity, 300);
        PushManager.ShowPushGates(activity, 300);
        PushManager.showPush(app, 7, 300, 0, 1, "notify_icon", "Own", "o");
        PushManager.StopAllPushes(activity);
        // StopAllPushes must remove the game's ids 101 to 104 and keep an entry it did not create.
        assertEquals(List.of(7), List.copyOf(saved().keySet()));
    }
}
