/*
 * Robolectric test that boots MainActivity and then calls the game's bridge classes in the order
 * the game does, printing each answer. Steps depend on earlier ones: the game id from
 * GameIDController and the IGG id of the session the auto-login leaves in
 * IGGSession.currentSession feed the payment, Amazon and push steps. Each answer is awaited by
 * polling a condition over UnityMessages.last(), a one-element array or a thread-safe list that
 * callbacks fill. ServerStream posts collected events to the game server over HTTP.
 */
package com.drarizo.tank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;
import com.drarizo.server.CommunityEndpoints;
import com.drarizo.server.GameServer;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.syvitia.android.BrowserWebActivity;
import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.eventcollection.EventPacket;
import com.syvitia.sdk.eventcollection.IGGEventCollection;
import com.syvitia.sdk.eventcollection.IStreamService;
import com.syvitia.sdk.eventcollection.bean.IGGEvent;
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation;
import com.syvitia.sdk.log.IGGLogger;
import com.syvitia.sdk.marketing.IGGAdwordsEventReporter;
import com.syvitia.sdk.payment.amazon_iap.IGGIapManager;
import com.syvitia.sdk.push.IGGBasePushNotification;
import com.syvitia.sdk.push.IGGGCMPushNotification;
import com.syvitia.sdk.push.IGGPushNotificationProfile;
import com.syvitia.sdk.service.IGGAppConfigService;
import com.syvitia.sdk.translate.IGGTranslationSet;
import com.syvitia.sdk.translate.IGGTranslationSource;
import com.syvitia.sdk.translate.IGGTranslator;
import com.syvitia.sdk.translate.IGGTranslatorListener;
import com.syvitia.wegamers.sns.sdk.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts the program (GlobalApplication from the manifest, then the launcher activity) and plays
 * the Unity game's part: it calls the bridge classes the way the game does. Each UnitySendMessage
 * shows as one line of output.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {
    @Test
    public void play() throws Exception {
        // Started before anything else, so every later step, ServerStream's posts included, finds
        // it running.
        GameServer.start();
        // setup() drives MainActivity through create, start and resume, so its onCreate has
        // already set up the game id and started the SDK's initialization before the next line
        // runs.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("foreground: " + GlobalApplication.getInstance().IsForground);

        // MainActivity.onCreate already called Init; it is called again here as the game does, and
        // GetGameID here and in later steps reads its result.
        GameIDController.Init(activity);
        System.out.println("game id: " + GameIDController.GetGameID());

        GoogleObbHelper.Init("obb-key", "ObbDownloader", "OnStart", "OnCompleted", "OnFailed", "OnProgress");
        GoogleObbHelper.DownloadStart();
        // Fixed progress figures, passed to the helper as one update between start and completion.
        GoogleObbHelper.DownloadProgress(new DownloadProgressInfo(2048, 512, 30, 64.5f));
        GoogleObbHelper.DownloadCompleted();

        FaceBookEventHelper facebook = new FaceBookEventHelper(activity);
        facebook.Purchase(0.99, "USD");
        facebook.LogEvent("fb_mobile_tutorial_completion", "fb_success", "1");

        MiscController misc = MiscController.getInstance();
        misc.init(activity);
        misc.LoginLiveChat();
        misc.GameForum();
        // Robolectric records activity starts instead of launching them; getNextStartedActivity
        // returns the oldest recorded intent not yet read, and its data string shows the address a
        // call above asked to open.
        System.out.println("opened: " + shadowOf(activity).getNextStartedActivity().getDataString());
        misc.CrashlyticsSetUserIdentifier("10001");
        misc.CrashlyticsSendLog("battle started", true, "Battle");

        AppsFlyerHelper appsFlyer = AppsFlyerHelper.getInstance();
        appsFlyer.Initialize("dev-key", GameIDController.GetGameID(), activity.getApplication());
        appsFlyer.SignUp("10001", true);
        appsFlyer.CheckLaunch("10001", true);
        appsFlyer.LogEvent("LEVEL_UP", "level", "2");

        // community (WeGamers); WeGamersHost plays Android's part (its service and browser screen)
        WeGamersHost.createService();
        WeGamerController weGamers = new WeGamerController(activity);
        weGamers.SetCallback("WeGamers", "ShowRedDot", "SupportWeGamer", "OpenFail");
        weGamers.InitializeWeGamers("1001", "Tanker", "sdk7", CommunityEndpoints.session("1001"), 0, true);
        WeGamersHost.runService();
        weGamers.StartBrowser(activity);
        WeGamersHost.open(activity, BrowserWebActivity.class);
        // Matches the full text of the most recent message, so the wait ends only while the latest
        // one reports the red dot as 1.
        WeGamersHost.await(() -> "UnitySendMessage WeGamers.ShowRedDot: 1".equals(UnityMessages.last()));
        weGamers.CheckNewNoticeMessage();
        WeGamersHost.runService();
        // The wait ends as soon as any dialog exists; the next line reads that dialog's tv_content
        // text view.
        WeGamersHost.await(() -> ShadowDialog.getLatestDialog() != null);
        System.out.println("notice: " + ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText());
        weGamers.OnDestory();

        // account: auto-login (a guest on a fresh install), then a session call
        String[] account = new String[1];
        // Registered before start, so the delegate is already in place for any expiry report
        // during or after auto-login.
        IGGLogin.sharedInstance().setLoginDelegate(session -> System.out.println("session expired: " + session.getIGGId()));
        // The lambda writes into a one-element array because lambdas capture only effectively
        // final locals; session may be null, and then only the error code is kept.
        IGGLogin.sharedInstance().start((exception, session) -> account[0] = "code " + exception.getCode()
                + (session == null ? "" : ", IGG id " + session.getIGGId() + ", " + session.getLoginType()));
        Wait.until(() -> account[0] != null);
        System.out.println("auto-login: " + account[0]);
        // Cleared so the next wait ends on the account-info answer, not on the login summary still
        // held here.
        account[0] = null;
        IGGSession.currentSession.requestAccountInfo((exception, info) -> account[0] = "code " + exception.getCode() + ", " + info);
        Wait.until(() -> account[0] != null);
        System.out.println("account info: " + account[0]);

        // agreements of the member logged in above: what is left to sign, signing it, all the game assigns
        IGGAgreementSigningHelper agreements = new IGGAgreementSigningHelper();
        agreements.RegesterData("Agreements", "OnStatus", "OnSigned", "OnAssigned");
        agreements.RequestStatus();
        // Each step waits for its own Unity method name before the next call, so status, signing
        // and the assigned list are requested strictly one after another.
        Wait.until(() -> UnityMessages.last().startsWith("UnitySendMessage Agreements.OnStatus"));
        agreements.SignAgreement();
        Wait.until(() -> UnityMessages.last().startsWith("UnitySendMessage Agreements.OnSigned"));
        agreements.RequestAssignedAgreements();
        Wait.until(() -> UnityMessages.last().startsWith("UnitySendMessage Agreements.OnAssigned"));

        // payment for the member logged in above: item list, then a purchase the billing stand-in's store answers unpaid
        GooglePayment payment = GooglePayment.getInstance();
        payment.init(activity);
        payment.RegisterPaymentData("Shop", "OnItems", "OnPayResult");
        payment.initPayment();
        Wait.until(() -> UnityMessages.last().startsWith("UnitySendMessage Shop.OnItems"));
        payment.startPay("1001");
        // MainActivity.onActivityResult hands every activity result to this same GooglePayment
        // singleton.
        Store.closeScreen(activity, Activity.RESULT_OK);
        Wait.until(() -> UnityMessages.last().startsWith("UnitySendMessage Shop.OnPayResult"));
        payment.onDestory();

        // the Amazon build: the pay center's items with the Appstore's prices, then a purchase the Amazon stand-in answers unpaid
        List<String> amazonSays = new CopyOnWriteArrayList<>();
        // Sets the price for SKU 1001 before the manager exists; the price callback looks up
        // exactly "1001", so the two must agree.
        PurchasingService.setProduct("1001", "$0.99");
        // Reads the logged-in session's IGG id, so this step relies on the auto-login wait above
        // having finished.
        IGGIapManager amazon = new IGGIapManager(activity, GameIDController.GetGameID(), IGGSession.currentSession.getIGGId());
        amazon.initialize(new IGGIapManager.IGGPurchaseListener() {
            public void onIGGPurchasePreparingFailedFinished(IGGIapManager.AmazonPreparingFailureType type, String sku) {
                amazonSays.add("amazon preparing failed: " + type);
            }
            public void onIGGGetPurchaseProuduct(Map<String, Product> products) {
                amazonSays.add("amazon prices: 1001 at " + products.get("1001").getPrice());
            }
            public void onIGGPurchaseFinished(Receipt receipt) {
                amazonSays.add("amazon delivered: " + receipt.getSku());
            }
            public void onIGGPurchaseFailed(IGGIapManager.IGGPurchaseFailureType type, String sku) {
                amazonSays.add("amazon purchase failed: " + type);
            }
        });
        amazon.loadItems((exception, items) -> amazonSays.add("amazon items: " + items.size()));
        // Counts entries without reading them, so any two answers (prices, item count or a
        // preparing failure) end this wait; the purchase then waits for exactly one more.
        Wait.until(() -> amazonSays.size() == 2);
        amazon.pay("1001");
        Wait.until(() -> amazonSays.size() == 3);
        amazonSays.forEach(System.out::println);
        amazon.dispose();

        // push: the game registers the device for cloud messages; its alarm posts a local notification
        IGGGCMPushNotification push = IGGGCMPushNotification.sharedInstance();
        // Prints the IGG_PUSH_SERVICE_STATE_EXTRA_KEY value of each state broadcast, or 0 when the
        // intent carries none.
        push.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("push state: " + intent.getIntExtra(IGGBasePushNotification.IGG_PUSH_SERVICE_STATE_EXTRA_KEY, 0));
            }
        });
        push.initialize(IGGSession.currentSession.getIGGId());
        // Builds a fresh profile on every poll, so the check sees the stored registration id as
        // soon as it becomes non-empty.
        Wait.until(() -> !new IGGPushNotificationProfile(activity).currentRegId().isEmpty());
        activity.sendBroadcast(new Intent(activity, NotificationBroadcastReceiver.class)
                .putExtra("title", "Tank").putExtra("content", "Your tanks are repaired"));
        // sendBroadcast only queues delivery on the main looper; idling runs it, so the receiver
        // has posted its notification before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("notification: " + shadowOf(activity.getSystemService(NotificationManager.class))
                .getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));

        // SDK calls the game makes after start-up: event collection, translation, server logs, Adwords
        boolean[] loaded = new boolean[1];
        // The callback only raises a flag; the wait below needs both it and the SDK's device
        // register id before event collection starts.
        new IGGAppConfigService().load("main", DRARIZOConstant.IGGAppConfigContentFormat.JSON, (e, config) -> loaded[0] = true);
        WeGamersHost.await(() -> loaded[0] && DRARIZO.sharedInstance().getDeviceRegisterId() != null);
        // Two ServerStream instances, one per name, so their posts go to /events/game and
        // /events/sdk; the third argument is null.
        IGGEventCollection.Companion.sharedInstance().initialize(new ServerStream("game"), new ServerStream("sdk"), null);
        IGGEventCollection.Companion.sharedInstance().push(new IGGEvent("level_up", new JSONObject().put("level", 2)), IGGEventEscalation.LEVEL_2);
        List<String> done = new CopyOnWriteArrayList<>();
        // onTranslated and onFailed each add one entry, so this request counts once in the final
        // wait whatever its outcome; only the set's first item is read.
        new IGGTranslator(DRARIZOConstant.IGGIDC.SND, GameIDController.GetGameID(), null, "fr").translateText(new IGGTranslationSource("Attack!"), new IGGTranslatorListener() {
            public void onTranslated(IGGTranslationSet set) {
                done.add("translated: " + set.getByIndex(0).getText() + " (from " + set.getByIndex(0).getSourceLanguage() + ")");
            }

            public void onFailed(IGGException exception, List<IGGTranslationSource> sources) {
                done.add("translation failed: " + exception.getCode());
            }
        });
        new IGGLogger(DRARIZOConstant.IGGIDC.SND).loginLog("spring-campaign", "google", e -> done.add("login log: " + e.getCode()));
        new IGGAdwordsEventReporter(DRARIZOConstant.IGGIDC.SND).reportInstallation(e -> done.add("adwords install: " + e.getCode()));
        // The translation, login-log and Adwords requests each add exactly one entry, so a size of
        // 3 means all three have answered.
        WeGamersHost.await(() -> done.size() == 3);
        done.forEach(System.out::println);
    }

    /** The game's event stream: hands each packet to the server's event sink. */
    static class ServerStream implements IStreamService {
        /**
         * Used both as the last path segment of the event URL and as the label in printed lines.
         */
        private final String name;

        ServerStream(String name) {
            this.name = name;
        }

        public void write(EventPacket packet) {
            try {
                // The base address comes from the system property named by GameServer.SETTING;
                // without it the URL text starts with "null", fails to parse, and the failure is
                // rethrown below.
                HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty(GameServer.SETTING) + "/events/" + name).openConnection();
                connection.setDoOutput(true);
                // With setDoOutput, writing to the output stream turns the request into a POST
                // whose body is the packet's stringify() text in UTF-8.
                connection.getOutputStream().write(packet.stringify().getBytes(StandardCharsets.UTF_8));
                // The "\\A" delimiter matches only at the start of input, so next() returns the
                // whole response body as one token; an empty body throws, and the catch rethrows
                // that.
                System.out.println("event stream " + name + ": " + packet.getEvent().getName() + " -> "
                        + new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
            } catch (Exception e) {
                // Any failure, checked or not, reaches the caller of write as an unchecked
                // IllegalStateException carrying the cause.
                throw new IllegalStateException(e);
            }
        }

        /**
         * Only prints: write sends each packet at once, so nothing is held back to flush.
         */
        public void flush() {
            System.out.println("event stream " + name + ": flush");
        }

        public void purgeBuffer() {
        }
    }
}
