/*
 * Calls each GoogleObbHelper download callback in turn and checks, in order, the Unity messages
 * they send to the object and methods given to Init.
 */
package com.drarizo.tank;

import static org.junit.Assert.assertEquals;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GoogleObbHelperTest {
    @Test
    public void downloadEventsReachUnityObject() {
        GoogleObbHelper.Init("key", "Obb", "OnStart", "OnDone", "OnFail", "OnProgress");
        GoogleObbHelper.DownloadStart();
        // The constructor order is total, progress, time remaining and speed; the JSON names them,
        // giving total 100, current 40, speed 2.5 and timeRemaining 6.
        GoogleObbHelper.DownloadProgress(new DownloadProgressInfo(100, 40, 6, 2.5f));
        GoogleObbHelper.DownloadFailed(3);
        GoogleObbHelper.DownloadCompleted();

        assertEquals("key", GoogleObbHelper.GetPublicKey());
        assertEquals(Arrays.asList(
                "UnitySendMessage Obb.OnStart: ",
                "UnitySendMessage Obb.OnProgress: {\"total\":100,\"current\":40,\"speed\":2.5,\"timeRemaining\":6}",
                "UnitySendMessage Obb.OnFail: 3",
                "UnitySendMessage Obb.OnDone: "), UnityMessages.sent());
    }
}
