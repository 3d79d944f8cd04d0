/*
 * Opens BrowserWebActivityForProcess with an optional details URL and notice JSON as extras; an
 * Activity caller passes its orientation and gets a slide-in animation, any other context starts
 * it in a new task.
 */
package com.syvitia.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.syvitia.android.util.WeGamersUtil;
import com.syvitia.wegamers.sns.sdk.R;

/**
 * BrowserWebActivity in the process of WeGamersServiceForProcess (android:process in the manifest).
 */
public class BrowserWebActivityForProcess extends BrowserWebActivity {

    static void startBrowserWebActivity(Context context) {
        startBrowserWebActivity(context, null, null);
    }

    static void startBrowserWebActivity(Context context, String url, String noticeJson) {
        // A null context makes this a silent no-op.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BrowserWebActivityForProcess.class);
        intent.putExtra(EXTRA_SNS_DETAILS_URL, url);
        intent.putExtra(EXTRA_SNS_NOTICE_JSON, noticeJson);
        // Only an Activity has an orientation to pass and a transition to override; Android
        // requires FLAG_ACTIVITY_NEW_TASK when starting an activity from any other context.
        if (context instanceof Activity) {
            intent.putExtra(EXTRA_ACTIVITY_ORIENTATION, WeGamersUtil.getActivityOrientation((Activity) context));
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.push_bottom_in, R.anim.fade_out);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
