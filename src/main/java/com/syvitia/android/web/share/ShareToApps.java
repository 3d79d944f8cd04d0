/*
 * Sends plain text with ACTION_SEND through the system chooser and reports whether the chooser
 * could be started.
 */
package com.syvitia.android.web.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * Shares a text through the apps the user picks.
 */
public class ShareToApps {

    /**
     * Returns false only when no activity handles the chooser; the title serves as both the
     * subject extra and the chooser's heading.
     */
    public static boolean share(Activity activity, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            activity.startActivity(Intent.createChooser(intent, title));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
