/*
 * Tests the event collection pipeline from push to stream. Events are filtered by the app config's
 * settings (registered names, a level mask and discarded name patterns), then written as JSON
 * packets to a game stream or an SDK stream. Streams are flushed by event count, cache size or
 * elapsed time. Stream records every call in order so tests can read back events, flushes and
 * purges. Work runs on the event collection executor, so each step is followed by drain before any
 * assertion. Setup starts the local game server, clears the device reporter and waits for a new
 * device register id, so each test sees a fresh install.
 */
package com.syvitia.sdk.eventcollection;

import static org.junit.Assert.assertEquals;

import com.drarizo.server.GameServer;
import com.drarizo.tank.GameIDController;
import com.drarizo.tank.MainActivity;
import com.drarizo.tank.Wait;
import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.IGGNotification;
import com.syvitia.sdk.IGGNotificationCenter;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.bean.IGGAppConfig;
import com.syvitia.sdk.eventcollection.bean.IGGEvent;
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation;
import com.syvitia.sdk.eventcollection.internal.DeviceEventReporter;
import com.syvitia.sdk.service.IGGAppConfigService;
import com.syvitia.util.IGGExcutor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class IGGEventCollectionTest {
    /** What a stream service was handed: each packet's JSON, "flush" and "purge", in order. */
    static class Stream implements IStreamService {
        /**
         * Synchronized because the event collection thread writes while the test thread reads, and
         * readers copy the list before iterating it.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

        public void write(EventPacket packet) {
            calls.add(packet.stringify());
        }

        public void flush() {
            calls.add("flush");
        }

        public void purgeBuffer() {
            calls.add("purge");
        }

        /** The names and levels of the events written, e.g. "game.level_up:5". */
        List<String> events() throws Exception {
            List<String> events = new ArrayList<>();
            // Only packet JSON starts with "{", so the "flush" and "purge" markers are skipped.
            for (String call : new ArrayList<>(calls)) {
                if (call.startsWith("{")) {
                    JSONObject event = new JSONObject(call).getJSONObject("event");
                    events.add(event.getString("name") + ":" + event.getInt("level"));
                }
            }
            return events;
        }

        int flushes() {
            return Collections.frequency(new ArrayList<>(calls), "flush");
        }
    }

    private final Stream game = new Stream();
    private final Stream sdk = new Stream();
    private final IGGEventCollection collection = IGGEventCollection.Companion.sharedInstance();

    @Before
    public void startGame() throws Exception {
        GameServer.start();
        // the device event reporter remembers its first send; a new install starts without it
        Field reporter = DeviceEventReporter.class.getDeclaredField("instance");
        reporter.setAccessible(true);
        // The static field is set to null through reflection. The register id is cleared too, so
        // the wait below can only end on the id issued for this start.
        reporter.set(null, null);
        DRARIZO.sharedInstance().setDeviceRegisterId(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The register id arrives after activity setup, so the test polls for it before any
        // device-event assertion.
        Wait.until(() -> DRARIZO.sharedInstance().getDeviceRegisterId() != null);
        drain();
    }

    /** Waits until the event collection thread has done the work queued so far, and the work that queued. */
    private static void drain() throws InterruptedException {
        // Each round queues a latch countdown and blocks until it runs. The first round covers
        // work queued so far, and the second covers work that work queued. Deeper chains of queued
        // work are not waited for.
        for (int round = 0; round < 2; round++) {
            CountDownLatch done = new CountDownLatch(1);
            IGGExcutor.EventCollection.instance().execute(done::countDown);
            done.await();
        }
    }

    /** Hands the event collection its settings as the app config would, then starts it. */
    private void initialize(String global) throws Exception {
        IGGAppConfig config = new IGGAppConfig();
        // The global settings are spliced in as raw JSON, so the caller's string must itself be
        // valid JSON. The notification is posted before initialize so the collection starts with
        // these settings.
        config.setMetaData("{\"ec\":{\"v1\":{\"streams\":[\"g\",\"s\",\"gb\",\"sb\"],\"global\":" + global + "}}}");
        IGGNotificationCenter.sharedInstance().postNotification(new IGGNotification("app_config_notification", config));
        collection.initialize(game, sdk, null);
        drain();
    }

    private void push(String name, IGGEventEscalation escalation) throws Exception {
        // Every pushed event carries the same value object, which the packet assertions read back
        // as event.value.tank.
        collection.push(new IGGEvent(name, new JSONObject().put("tank", "T-34")), escalation);
        drain();
    }

    @Test
    public void aRegisteredEventReachesTheGameStreamWithTheAppConfigInPlace() throws Throwable {
        boolean[] loaded = new boolean[1];
        new IGGAppConfigService().load("main", DRARIZOConstant.IGGAppConfigContentFormat.JSON, (exception, config) -> loaded[0] = true);
        Wait.until(() -> loaded[0]);
        collection.initialize(game, sdk, null);
        drain();
        // The first stream name is the current game id with ".game" appended, taken from the
        // loaded app config.
        assertEquals(DRARIZO.sharedInstance().getGameId() + ".game", collection.generateConfig().getStreams().get(0));
        // the device event on start, sent at once
        assertEquals(Collections.singletonList("sdk.device:8"), sdk.events());
        assertEquals("flush", sdk.calls.get(sdk.calls.size() - 1));

        // The unregistered name is dropped, so only level_up reaches the game stream. It is
        // recorded at level 5 although it was pushed at LEVEL_2.
        push("no_such_event", IGGEventEscalation.LEVEL_3);
        push("level_up", IGGEventEscalation.LEVEL_2);
        assertEquals(Collections.singletonList("game.level_up:5"), game.events());
        JSONObject packet = new JSONObject(game.calls.get(game.calls.size() - 1));
        assertEquals("v1", packet.getString("version"));
        assertEquals("T-34", packet.getJSONObject("event").getJSONObject("value").getString("tank"));
        assertEquals("127.0.0.1", packet.getJSONObject("event").getString("ip"));
        assertEquals(DRARIZO.sharedInstance().getGameId(), packet.getJSONObject("context").getString("game_id"));
        assertEquals("1.0", packet.getJSONObject("app").getString("version"));

        // purgeBuffer reaches both streams, and each one records "purge" as its latest call.
        collection.purgeBuffer();
        drain();
        assertEquals("purge", game.calls.get(game.calls.size() - 1));
        assertEquals("purge", sdk.calls.get(sdk.calls.size() - 1));
    }

    @Test
    public void aNewGameIdOrIGGIdSendsTheDeviceEvent() throws Exception {
        // Changing the game id sends one more device event on the SDK stream, and so does creating
        // a session for another IGG id. Each event is flushed at once.
        initialize("{\"edges\":[100,1,30]}");
        int sent = sdk.events().size();
        DRARIZO.sharedInstance().setGameId(GameIDController.GameID_TC);
        drain();
        assertEquals(sent + 1, sdk.events().size());
        // The device event is written just before its flush, so its packet sits at the index
        // before the last "flush".
        JSONObject context = new JSONObject(sdk.calls.get(sdk.calls.lastIndexOf("flush") - 1)).getJSONObject("context");
        assertEquals(GameIDController.GameID_TC, context.getString("game_id"));

        // A session for id 20002 counts as a new IGG id, which triggers the second device event.
        IGGSession.quickCreate(DRARIZOConstant.IGGLoginType.GUEST, "20002", "access-key", false, "", null, null);
        drain();
        assertEquals(Arrays.asList("sdk.device:8", "sdk.device:8"), sdk.events().subList(sent, sdk.events().size()));
    }

    @Test
    public void theLevelsMaskAndTheDiscardedNamesKeepEventsOut() throws Exception {
        // level 1 is off; names ending in "_up" are discarded
        initialize("{\"edges\":[100,1,30],\"levels\":510,\"discarded\":[\"_up$\"]}");
        // Traced through the four pushes: battle_start at LEVEL_1 is masked out, battle_start at
        // LEVEL_2 passes as level 2, level_up matches the discarded pattern, and purchase passes
        // at LEVEL_1 and is recorded as level 7.
        push("battle_start", IGGEventEscalation.LEVEL_1);
        push("battle_start", IGGEventEscalation.LEVEL_2);
        push("level_up", IGGEventEscalation.LEVEL_1);
        push("purchase", IGGEventEscalation.LEVEL_1);
        assertEquals(Arrays.asList("game.battle_start:2", "game.purchase:7"), game.events());
    }

    @Test
    public void theGameStreamIsFlushedByCountBySizeAndByTime() throws Exception {
        // With edges [3,1,30] the count edge is 3: two pushes leave the flush count unchanged, and
        // the third adds one.
        initialize("{\"edges\":[3,1,30]}");
        int flushes = game.flushes();

        push("battle_start", IGGEventEscalation.LEVEL_1);
        push("battle_start", IGGEventEscalation.LEVEL_1);
        assertEquals(flushes, game.flushes());
        push("battle_start", IGGEventEscalation.LEVEL_1);
        assertEquals(flushes + 1, game.flushes());

        // the recorder's cache reaches the 1 MB edge
        File cache = new File(DRARIZO.sharedInstance().getApplication().getCacheDir(), "EventCollection/game/KinesisRecorder");
        cache.mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(new File(cache, "records"), "rw")) {
            file.setLength(1024 * 1024);
        }
        push("battle_start", IGGEventEscalation.LEVEL_1);
        assertEquals(flushes + 2, game.flushes());
        // The file is removed so that later pushes are not flushed by size again.
        new File(cache, "records").delete();

        // 31 minutes since the last flush, with a 30 minute interval
        DRARIZO.sharedInstance().getApplication().getSharedPreferences("event_collection_flushing_cycle_game.profile", 0).edit()
                .putLong("last_flush_timestamp", System.currentTimeMillis() - 31 * 60 * 1000).commit();
        push("battle_start", IGGEventEscalation.LEVEL_1);
        assertEquals(flushes + 3, game.flushes());
        // The flush just made resets the timestamp, so a push right after it does not flush again.
        push("battle_start", IGGEventEscalation.LEVEL_1);
        assertEquals(flushes + 3, game.flushes());
    }
}
