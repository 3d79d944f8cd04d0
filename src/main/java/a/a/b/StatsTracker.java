/*
 * Queues StatsEvent objects and posts each one's report as UTF-8 text, one HTTP POST per event,
 * from a single background thread. report holds events until init has set the URL and one of them
 * asks to go at once; init itself flushes whatever waited. Each flush snapshots the queue and a
 * head of appTag, lang and uin, then the worker tells every event whether its post succeeded.
 */
package a.a.b;

import a.a.b.c.StatsEvent;

import android.content.Context;

import com.syvitia.android.util.MLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the community SDK's events, as text, to the report URL it is given. Events wait until the
 * tracker knows its URL, and those that need not go at once wait for the next that must. With the
 * setting drarizo.server, the URL's path is sent to that server.
 */
public class StatsTracker {
    private static final StatsTracker instance = new StatsTracker();
    /**
     * One worker sends batches one after another in submission order, so reports leave in the
     * order they were queued.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    /**
     * Read and cleared only from synchronized methods or from send, which only they call, so the
     * list is always touched under the tracker's lock.
     */
    private final List<StatsEvent> pending = new ArrayList<>();
    private Context context;
    private String url;
    private String lang;
    private String appTag;
    private String uin;

    public static StatsTracker getInstance() {
        return instance;
    }

    /** Sets the context, the report URL, the language and the app tag, and sends what waited. */
    public synchronized void init(Context context, String url, String lang, String appTag) {
        this.context = context.getApplicationContext();
        this.url = url;
        this.lang = lang;
        this.appTag = appTag;
        send();
    }

    public synchronized void setUin(String uin) {
        this.uin = uin;
    }

    /** Reports an event. */
    public synchronized void report(StatsEvent event) {
        pending.add(event);
        // Example: with the URL set, a non-immediate event A waits; an immediate event B then
        // sends A and B together, A first. Before init every event waits.
        if (url != null && event.reportsImmediately(context)) {
            send();
        }
    }

    private void send() {
        // Copied and cleared under the caller's lock, so the worker owns this batch and events
        // reported meanwhile start a new one.
        final List<StatsEvent> events = new ArrayList<>(pending);
        pending.clear();
        // Captured now, so a later setUin does not change this batch; before any setUin the head
        // reads "uin=null;".
        final String head = "appTag=" + appTag + ";lang=" + lang + ";uin=" + uin + ";";
        final Context ctx = context;
        final String target = target(url);
        sender.execute(new Runnable() {
            @Override
            public void run() {
                for (StatsEvent event : events) {
                    try {
                        String report = event.buildReport(ctx, head);
                        // A null report means nothing to send; that event gets neither success nor
                        // failure.
                        if (report != null) {
                            post(target, report);
                            event.onReportResult(ctx, true, null);
                        }
                    } catch (Exception e) {
                        MLog.e("StatsTracker", "report failed: " + e);
                        event.onReportResult(ctx, false, String.valueOf(e));
                    }
                }
            }
        });
    }

    /**
     * Example: with drarizo.server set to S and a URL whose path is /stats/report plus a query,
     * the target is S followed by "/stats/report"; a malformed URL or no setting keeps the URL as
     * given.
     */
    private static String target(String url) {
        String server = System.getProperty("drarizo.server");
        if (server == null) {
            return url;
        }
        try {
            return server + new URL(url).getPath();
        } catch (Exception e) {
            return url;
        }
    }

    private static void post(String target, String report) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(report.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Only 200 counts as sent; any other status, even another 2xx, throws so the event's
            // failed runs.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + status);
            }
            MLog.d("StatsTracker", "sent " + report);
        } finally {
            connection.disconnect();
        }
    }
}
