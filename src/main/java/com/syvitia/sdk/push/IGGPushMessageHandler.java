package com.syvitia.sdk.push;

import android.content.Context;

/**
 * Turns a cloud message into what the player sees. By default it is the SDK's IGGPushMessage,
 * shown with the app's label and icon; a game overrides these to show its own.
 */
public class IGGPushMessageHandler {
    private final Context context;

    public IGGPushMessageHandler(Context context) {
        this.context = context;
    }

    protected String notificationTitle() {
        // Read from the package manager on every call; override it to show another title.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    protected int notificationIcon() {
        return context.getApplicationInfo().icon;
    }

    /**
     * @param data the message text
     * @param qid the message id the server marks
     * @return true when the message was handled
     */
    protected boolean generateNotification(Context context, String data, String qid, String display, Class<?> launchActivity) {
        // The custom-handle setting is read for each message, so a change applies to the next one.
        // The message counts as handled once notify returns.
        new IGGPushMessage(data, "", qid, display).notify(context,
                IGGNotificationMessageCenter.sharedInstance().getConfig().isCustomHandle(context), notificationIcon(), notificationTitle());
        return true;
    }
}
