/*
 * Holds one push message (text, CRM info, message id and display value) and turns it into an
 * in-app broadcast plus, when conditions allow, a system notification. Instances come from the
 * constructor or from a Bundle or JSON object through create. notify always broadcasts first, then
 * either posts a notification or passes the message straight to IGGMessageMarker.onMessage. The
 * notification path picks one of three builders by API level. It uses the static NotificationNum
 * as both PendingIntent request code and notification id, a counter it shares with
 * NotificationBroadcastReceiver.
 */
package com.drarizo.tank;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.push.IGGMessageMarker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class IGGPushMessage {

    private static final String TAG = "IGGPushMessage";
    private String msg;
    private String crmInfo;
    private String messageId;
    private String display;
    /**
     * Static counter shared with NotificationBroadcastReceiver. Each post uses the current value
     * as its id and then advances it, so successive notifications get distinct ids instead of
     * replacing one another.
     */
    public static int NotificationNum;

    public IGGPushMessage(String msg, String crmInfo, String messageId, String display) {
        this.msg = msg;
        this.crmInfo = crmInfo;
        this.messageId = messageId;
        this.display = display;
    }

    /**
     * Returns null for a null bundle. Missing keys become null fields, and isShowNotification
     * treats those the same as empty strings.
     */
    public static IGGPushMessage create(Bundle bundle) {
        IGGPushMessage remoteMessage = null;
        if (bundle != null) {
            String msg = bundle.getString("msg");
            String crm = bundle.getString("m_crm");
            String qid = bundle.getString("m_qid");
            String display = bundle.getString("m_display");
            Log.d(TAG, "msg:" + msg + ",crm:" + crm + ",qid:" + qid + ",display:" + display);
            remoteMessage = new IGGPushMessage(msg, crm, qid, display);
        }
        return remoteMessage;
    }

    /**
     * getString throws when "msg" or "m_qid" is missing, and a null argument also throws. In both
     * cases the catch leaves the result null. "m_crm" is optional and defaults to "", and the
     * message built here always carries an empty display string.
     */
    public static IGGPushMessage create(JSONObject jsonObject) {
        IGGPushMessage remoteMessage = null;
        try {
            String msg = jsonObject.getString("msg");
            String qid = jsonObject.getString("m_qid");
            String crm = "";
            if (!jsonObject.isNull("m_crm"))
                crm = jsonObject.getString("m_crm");
            if (!jsonObject.isNull("m_display"))
                jsonObject.getString("m_display");
            Log.d(TAG, "msg:" + msg + ",crm:" + crm + ",qid:" + qid + ",display:");
            remoteMessage = new IGGPushMessage(msg, crm, qid, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return remoteMessage;
    }

    public void notify(Context context, boolean isCustom, int notificationicon, String notificationTitle) {
        // The broadcast is sent in every case, before the decision about showing a notification.
        sendToMessageCenter(context);
        showNotificationIfNeed(context, isCustom, notificationicon, notificationTitle);
    }

    public void sendToMessageCenter(Context context) {
        Intent intentBroadcast = new Intent();
        // The action string together with setPackage limits delivery to receivers inside this app
        // that are registered for exactly this action.
        intentBroadcast.setAction("action.IGGNotification_message_rceiver");
        intentBroadcast.setPackage(context.getPackageName());
        intentBroadcast.putExtras(getBundle(context));
        context.sendBroadcast(intentBroadcast);
    }

    private void showNotificationIfNeed(Context context, boolean isCustom, int notificationicon, String notificationTitle) {
        if (isShowNotification(isCustom)) {
            showNotification(context, notificationicon, notificationTitle);
        }
        else {
            // When no notification is shown, the same messageId and app state still reach
            // IGGMessageMarker.onMessage through a bare intent.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("messageId", messageId);
            bundle.putString("messageState", IGGMessageMarker.getAPPState(context));
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            IGGMessageMarker.onMessage(intent);
        }
    }

    private boolean isShowNotification(boolean isCustom) {
        // A notification is shown only when all four conditions hold: no CRM info, non-empty text,
        // not custom-handled, and the app not in the foreground. For example, crmInfo "", msg
        // "hi", isCustom false and app in background gives true, while any non-empty crmInfo gives
        // false.
        if (TextUtils.isEmpty(crmInfo) && !TextUtils.isEmpty(msg) && !isCustom && !GlobalApplication.getInstance().IsForground) {
            return true;
        }
        else {
            Log.w(TAG, "!TextUtils.isEmpty(crmInfo) || TextUtils.isEmpty(msg) || isCustom||IsForground");
            return false;
        }
    }

    private void showNotification(Context context, int notificationicon, String notificationTitle) {
        Class<?> cls = getLaunchActivity(context);
        // If no launcher class can be resolved, nothing is posted and IGGMessageMarker is not
        // called.
        if (cls == null) {
            return;
        }
        Intent intent = new Intent(context, cls);
        Bundle bundle = new Bundle();
        bundle.putString("messageId", messageId);
        bundle.putString("messageState", IGGMessageMarker.getAPPState(context));
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The counter, which becomes this notification's id, is the request code, so each
        // notification keeps its own PendingIntent and messageId.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NotificationNum, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // onMessage receives the same intent that the notification will open, before the
        // notification is posted.
        IGGMessageMarker.onMessage(intent);
        // Above API 25, a notification channel is required, and notifyCompactForApi25 handles that
        // case. Older versions build the Notification here and set auto-cancel and lights
        // themselves.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            notifyCompactForApi25(context, notificationicon, notificationTitle, pendingIntent);
        }
        else {
            Notification notification;
            // APIs 20 to 25 use Notification.Builder. API 19 and below fall back to the reflective
            // getNotification.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                notification = getNotificationCompactForApi19(context, notificationicon, notificationTitle, pendingIntent);
            }
            else {
                notification = getNotification(context, notificationicon, notificationTitle, pendingIntent);
            }
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_LIGHTS;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Post-increment: the id equals the request code given to the PendingIntent above, and
            // the counter then moves on for the next notification.
            notificationManager.notify(NotificationNum++, notification);
        }
    }

    @NonNull
    private Notification getNotification(Context context, int notificationicon, String notificationTitle, PendingIntent pendingIntent) {
        Notification notification = new Notification();
        notification.icon = notificationicon;
        try {
            // setLatestEventInfo is looked up by reflection. If lookup or invocation fails, the
            // failure is only logged and the notification is returned with just its icon set.
            Method method = notification.getClass().getMethod("setLatestEventInfo",
                                                              Context.class,
                                                              CharSequence.class,
                                                              CharSequence.class,
                                                              PendingIntent.class);
            method.invoke(notification, context, notificationTitle, msg, pendingIntent);
        }
        catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Log.w(TAG, "Method not found", e);
        }
        return notification;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private Notification getNotificationCompactForApi19(Context context, int notificationicon, String notificationTitle, PendingIntent pendingIntent) {
        // The same resource id serves as the small icon and is decoded into the large-icon bitmap.
        Bitmap btm = BitmapFactory.decodeResource(context.getResources(), notificationicon);
        return new Notification.Builder(context).setWhen(System.currentTimeMillis())
                .setContentTitle(notificationTitle)
                .setContentText(msg)
                .setSmallIcon(notificationicon)
                .setLargeIcon(btm)
                .setContentIntent(pendingIntent)
                .build();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void notifyCompactForApi25(Context context, int notificationicon, String notificationTitle, PendingIntent pendingIntent) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channel "1" is created on every call. Android treats creating an existing channel id as
        // an update, so settings the user changed are kept.
        String id = "1";
        String description = "Channel1";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;

        NotificationChannel mChannel = new NotificationChannel(id, description, importance);
        mChannel.enableLights(true);

        // Sets the notification light color for notifications posted to this
        // channel, if the device supports this feature.
        mChannel.setLightColor(Color.GREEN);
        mChannel.setShowBadge(true);
        mNotificationManager.createNotificationChannel(mChannel);

        Notification.Builder builder = new Notification.Builder(context, id);
        Bitmap btm = BitmapFactory.decodeResource(context.getResources(), notificationicon);
        builder.setSmallIcon(notificationicon)
                .setLargeIcon(btm)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setContentTitle(notificationTitle)
                .setContentText(msg)
                .setNumber(1);
        // Auto-cancel is set on the builder here, and the counter advances exactly as on the
        // older-API path.
        mNotificationManager.notify(NotificationNum++, builder.build());
    }

    @NonNull
    private Bundle getBundle(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        bundle.putString("m_qid", messageId);
        bundle.putString("m_display", display);
        bundle.putString("m_crm", crmInfo);
        bundle.putString("m_state", IGGMessageMarker.getAPPState(context));
        return bundle;
    }

    public String getMsg() {
        return msg;
    }

    public String getCrmInfo() {
        return crmInfo;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getDisplay() {
        return display;
    }

    /**
     * Resolves the class named by the package's launch intent. It returns null when Class.forName
     * cannot load that class.
     */
    public static Class<?> getLaunchActivity(Context context) {
        String pkg = context.getApplicationContext().getPackageName();
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(pkg);
        String cls = launchIntent.getComponent().getClassName();
        Class<?> launchActivity = null;
        try {
            launchActivity = Class.forName(cls);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return launchActivity;
    }
}
