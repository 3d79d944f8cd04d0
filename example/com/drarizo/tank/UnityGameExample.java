package com.drarizo.tank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.drarizo.server.CommunityEndpoints;
import com.drarizo.server.GameServer;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.syvitia.android.BrowserWebActivity;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.wegamers.sns.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the program (GlobalApplication from the manifest, then the launcher activity) and plays
 * the Unity game's part: it calls the bridge classes the way the game does. Each UnitySendMessage
 * shows as one line of output.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {
    @Test
    public void play() throws Exception {
        GameServer.start();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("foreground: " + GlobalApplication.getInstance().IsForground);

        GameIDController.Init(activity);
        System.out.println("game id: " + GameIDController.GetGameID());

        GoogleObbHelper.Init("obb-key", "ObbDownloader", "OnStart", "OnCompleted", "OnFailed", "OnProgress");
        GoogleObbHelper.DownloadStart();
        GoogleObbHelper.DownloadProgress(new DownloadProgressInfo(2048, 512, 30, 64.5f));
        GoogleObbHelper.DownloadCompleted();

        FaceBookEventHelper facebook = new FaceBookEventHelper(activity);
        facebook.Purchase(0.99, "USD");
        facebook.LogEvent("fb_mobile_tutorial_completion", "fb_success", "1");

        MiscController misc = MiscController.getInstance();
        misc.init(activity);
        misc.LoginLiveChat();
        misc.GameForum();
        System.out.println("opened: " + shadowOf(activity).getNextStartedActivity().getDataString());
        misc.CrashlyticsSetUserIdentifier("10001");
        misc.CrashlyticsSendLog("battle started", true, "Battle");

        AppsFlyerHelper appsFlyer = AppsFlyerHelper.getInstance();
        appsFlyer.Initialize("dev-key", GameIDController.GetGameID(), activity.getApplication());
        appsFlyer.SignUp("10001", true);
        appsFlyer.CheckLaunch("10001", true);
        appsFlyer.LogEvent("LEVEL_UP", "level", "2");

        // payment: item list, then a purchase the billing stand-in's store answers unpaid
        IGGSession.quickCreate(DRARIZOConstant.IGGLoginType.GUEST, "10001", "access-key", false, "", null, null);
        GooglePayment payment = GooglePayment.getInstance();
        payment.init(activity);
        payment.RegisterPaymentData("Shop", "OnItems", "OnPayResult");
        payment.initPayment();
        Wait.until(() -> UnityMessages.last().startsWith("UnitySendMessage Shop.OnItems"));
        payment.startPay("1001");
        Store.closeScreen(activity, Activity.RESULT_OK);
        Wait.until(() -> UnityMessages.last().startsWith("UnitySendMessage Shop.OnPayResult"));
        payment.onDestory();

        // community (WeGamers); WeGamersHost plays Android's part (its service and browser screen)
        WeGamersHost.createService();
        WeGamerController weGamers = new WeGamerController(activity);
        weGamers.SetCallback("WeGamers", "ShowRedDot", "SupportWeGamer", "OpenFail");
        weGamers.InitializeWeGamers("1001", "Tanker", "sdk7", CommunityEndpoints.session("1001"), 0, true);
        WeGamersHost.runService();
        weGamers.StartBrowser(activity);
        WeGamersHost.open(activity, BrowserWebActivity.class);
        WeGamersHost.await(() -> "UnitySendMessage WeGamers.ShowRedDot: 1".equals(UnityMessages.last()));
        weGamers.CheckNewNoticeMessage();
        WeGamersHost.runService();
        WeGamersHost.await(() -> ShadowDialog.getLatestDialog() != null);
        System.out.println("notice: " + ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText());
        weGamers.OnDestory();
    }
}
