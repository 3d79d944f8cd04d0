package a.a.b.c;

import android.content.Context;

import com.syvitia.android.util.WeGamersUtil;

/**
 * An event for the stats tracker. Its report is a head of "key=value;" pairs ending with
 * "version=&lt;app version code&gt;;", which an event may rewrite, followed by the event's body.
 */
public abstract class StatsEvent {

    protected abstract void success(Context context);

    public abstract void failed(Context context, String message);

    protected abstract boolean isReportImmediately(Context context);

    protected abstract String getBody(Context context);

    protected abstract void addOtherHeadData(StringBuilder builder);

    /** The report after the tracker's own head fields, or null when the event has nothing to send. */
    public final String buildReport(Context context, String head) {
        // The body is asked for first; null means no report at all.
        String body = getBody(context);
        if (body == null) {
            return null;
        }
        // With head "appTag=t;lang=en;uin=7;" and version code 12, the report begins
        // "appTag=t;lang=en;uin=7;version=12;", then any extra fields, then the body.
        StringBuilder builder = new StringBuilder(head).append("version=").append(WeGamersUtil.getVersionCode(context)).append(";");
        // Extra fields go after version and before the body.
        addOtherHeadData(builder);
        return builder.append(body).toString();
    }

    public final boolean reportsImmediately(Context context) {
        return isReportImmediately(context);
    }

    public final void onReportResult(Context context, boolean sent, String message) {
        if (sent) {
            success(context);
        } else {
            failed(context, message);
        }
    }
}
