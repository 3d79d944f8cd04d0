package com.syvitia.sdk.apprating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.drarizo.tank.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IGGDistributorAppStoreTest {
    private static final String STORE = "com.android.vending";
    private static final String WEB = "https://store.example/apps/details?id=com.drarizo.tank";

    @Test
    public void opensTheWebPageWithoutTheStoreAppAndTheStoreAppOnceInstalledAfterConfirmation() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        IGGDistributorAppStore store = new IGGDistributorAppStore("Google Play", STORE, WEB);

        // With no store package installed, both an Activity and the Application context open the
        // web URL, and each context's own shadow records its start.
        store.openStore(activity);
        assertEquals(WEB, shadowOf(activity).getNextStartedActivity().getDataString());
        store.openStore(activity.getApplication());
        assertEquals(WEB, shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());

        PackageInfo installed = new PackageInfo();
        installed.packageName = STORE;
        // Installing a package under the store's name in the shadow package manager is what moves
        // openStore from the web page to the store app.
        shadowOf(activity.getPackageManager()).installPackage(installed);
        store.openStoreWithConfirmation(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enjoying the game? Rate it on Google Play.", shadowOf(dialog).getTitle().toString());
        assertEquals(Arrays.asList("Rate now", "Later"), Arrays.asList(dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString(),
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive click's result is read only after the main looper has run its queued tasks.
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(activity).getNextStartedActivity();
        // The market link keeps the id from the web URL's query and is pinned to the store package
        // through setPackage.
        assertEquals(Arrays.asList("market://details?id=com.drarizo.tank", STORE), Arrays.asList(market.getDataString(), market.getPackage()));
    }

    @Test
    public void withNoAppForTheWebPageOpenStoreStartsNothing() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // checkActivities(true) makes the shadow refuse any intent that no installed activity
        // resolves, so the web intent cannot start.
        shadowOf(activity.getApplication()).checkActivities(true);

        new IGGDistributorAppStore("Google Play", STORE, WEB).openStore(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
