package com.drarizo.tank;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.Purchase;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays Android's part around the billing stand-in's store: its purchase screen closes, and what
 * the store holds.
 */
public final class Store {
    /** The purchase screen closes with this result; the billing stand-in decides what was paid. */
    public static void closeScreen(Activity activity, int resultCode) throws InterruptedException {
        // The purchase screen starts asynchronously, so wait until it is there.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // Taking the screen removes it, so the next call waits for a new one.
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(IabHelper.ACTION_PURCHASE, screen.getAction());
        // Returns an empty intent with only the result code.
        shadowOf(activity).receiveResult(screen, resultCode, new Intent());
    }

    /** The purchases of this type the store holds. */
    public static List<Purchase> owned(String itemType) {
        List<Purchase> owned = new ArrayList<>();
        new IabHelper(RuntimeEnvironment.getApplication(), null).queryInventoryAsync((result, inventory) -> {
            for (Purchase purchase : inventory.getAllPurchases()) {
                // Only purchases whose item type matches exactly.
                if (purchase.getItemType().equals(itemType)) {
                    owned.add(purchase);
                }
            }
        });
        return owned;
    }
}
