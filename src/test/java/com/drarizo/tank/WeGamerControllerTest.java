/*
 * Tests WeGamerController and the community browser it opens against GameServer's community
 * endpoints. Covered are initialization, home-page login, navigation and orientation buttons,
 * white-list checks for links and popups, the page's JavaScript bridge, notice dialogs, red-dot
 * polling and the service lifecycle. Each test sets up MainActivity and gives the controller
 * callback names that reappear in UnityMessages lines such as "WeGamers.ShowRedDot". The service
 * is created through WeGamersHost before each test and ended after it. initialize runs the service
 * and waits for the stored white list and an "Initialize complete" log. startBrowser adds
 * StartBrowser and waits for a community page, and js calls bridge methods by reflection.
 */
package com.drarizo.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.drarizo.server.CommunityEndpoints;
import com.drarizo.server.GameServer;
import com.google.gson.Gson;
import com.syvitia.android.BrowserWebActivity;
import com.syvitia.android.HttpCore;
import com.syvitia.android.WeGamersService;
import com.syvitia.android.WegamersSDK;
import com.syvitia.android.core.model.LoginModel;
import com.syvitia.android.util.SharedPreferencesUtils;
import com.syvitia.wegamers.sns.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.time.Duration;

import a.a.b.a.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class WeGamerControllerTest {
    /**
     * The exact lines logged when the ShowRedDot callback is sent 1 or 0, built from the names
     * passed to SetCallback.
     */
    private static final String RED_DOT_ON = "UnitySendMessage WeGamers.ShowRedDot: 1";
    private static final String RED_DOT_OFF = "UnitySendMessage WeGamers.ShowRedDot: 0";
    /**
     * Base URL of GameServer; every expected community URL and white-list entry is derived from
     * it.
     */
    private String server;
    private Activity activity;
    private WeGamerController controller;

    @Before
    public void startGame() throws Exception {
        server = GameServer.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        controller = new WeGamerController(activity);
        // Object name first, then the red-dot, entrance and failure method names, which appear as
        // "WeGamers.<method>" in UnityMessages.
        controller.SetCallback("WeGamers", "ShowRedDot", "SupportWeGamer", "OpenFail");
        // The service has to exist before initialize runs it.
        WeGamersHost.createService();
    }

    @After
    public void endGame() {
        WeGamersHost.end();
    }

    private void initialize(String account, String sessionKey) {
        // "sdk7" reappears as gameid and sdkid in URLs and bridge answers, and as the notice id in
        // stats reports.
        controller.InitializeWeGamers(account, "Tanker", "sdk7", sessionKey, 0, true);
        WeGamersHost.runService();
        // The emptiness check keeps get(size - 1) from reading index -1 before any
        // WeGamersController line is logged.
        WeGamersHost.await(() -> PrefsHelper.getString(activity, "whiteurl_list") != null
                && !ShadowLog.getLogsForTag("WeGamersController").isEmpty()
                && ShadowLog.getLogsForTag("WeGamersController").get(ShadowLog.getLogsForTag("WeGamersController").size() - 1).msg.startsWith("Initialize complete"));
    }

    private ActivityController<BrowserWebActivity> startBrowser(String account) {
        // A session issued by the server for this account, so the browser login succeeds; the
        // wrong-key test passes another string.
        initialize(account, CommunityEndpoints.session(account));
        controller.StartBrowser(activity);
        // Starting the browser first sends the red-dot-off line.
        assertEquals(RED_DOT_OFF, UnityMessages.last());
        ActivityController<BrowserWebActivity> browser = WeGamersHost.open(activity, BrowserWebActivity.class);
        // Waits until the activity's web view has loaded a page under /community/.
        WeGamersHost.await(() -> url(browser.get()) != null && url(browser.get()).startsWith(server + "/community/"));
        return browser;
    }

    private static WebView webView(Activity browser) {
        // The page is the first child of the container; popups are added to the same container.
        return (WebView) ((ViewGroup) browser.findViewById(R.id.layout_game_sdk_sub_webview)).getChildAt(0);
    }

    private static String url(Activity browser) {
        // Includes javascript: URLs, which is how bridge callbacks into the page are observed.
        return shadowOf(webView(browser)).getLastLoadedUrl();
    }

    private static void click(Activity browser, int id) {
        browser.findViewById(id).performClick();
        // Runs work the click posted, such as page loads and layout changes.
        WeGamersHost.idle();
    }

    /** Calls the page's JavaScript bridge "android" as the community page does. */
    private static Object js(Activity browser, String name, Object... args) throws Exception {
        return js(webView(browser), name, args);
    }

    private static Object js(WebView web, String name, Object... args) throws Exception {
        // The bridge is the object registered under the JavaScript name "android".
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        // The first public method with that name is used; overloads are not told apart.
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                Object result = method.invoke(bridge, args);
                WeGamersHost.idle();
                return result;
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void initializeShowsEntranceAndServiceKeepsParamsAndWhiteList() {
        initialize("1001", CommunityEndpoints.session("1001"));
        assertTrue(UnityMessages.sent().contains("UnitySendMessage WeGamers.SupportWeGamer: 1"));
        // The stored white list must contain the server's host and port.
        assertTrue(PrefsHelper.getString(activity, "whiteurl_list").contains(Uri.parse(server).getAuthority()));
        assertTrue(SharedPreferencesUtils.getStringPreference(activity, "key_params_json", "").contains("\"gameAccountId\":\"1001\""));
    }

    @Test
    public void browserLogsInLoadsHomeAndRedDotFollowsMessages() {
        BrowserWebActivity browser = startBrowser("2001").get();
        Uri home = Uri.parse(url(browser));
        // clearQuery leaves only the path, so the home address is compared without its parameters.
        assertEquals(server + "/community/home", home.buildUpon().clearQuery().build().toString());
        assertEquals("sdk7", home.getQueryParameter("gameid"));
        // The same version number is expected in the user-info JSON and in every stats report.
        assertEquals("30000012", home.getQueryParameter("sdkVersion"));
        // The page gets the access token from the stored login model.
        assertEquals(HttpCore.getLoginModel(browser).accessToken, home.getQueryParameter("accessToken"));

        // the first login starts polling: the new player's unread message shows the red dot
        WeGamersHost.await(() -> RED_DOT_ON.equals(UnityMessages.last()));
        // The red circle in the browser mirrors the red dot sent to the game.
        assertEquals(View.VISIBLE, browser.findViewById(R.id.img_red_circle).getVisibility());

        // the avatar opens the personal page and clears the red dot
        click(browser, R.id.rl_avatar);
        // The avatar loads the personal home page named in the login config.
        assertEquals(HttpCore.getLoginModel(browser).config.personalHomePage, url(browser));
        assertEquals(RED_DOT_OFF, UnityMessages.last());
        assertEquals(View.GONE, browser.findViewById(R.id.img_red_circle).getVisibility());
    }

    @Test
    public void navigationButtons() {
        BrowserWebActivity browser = startBrowser("2002").get();
        WebView web = webView(browser);
        ShadowWebView page = shadowOf(web);
        String home = url(browser);
        String personal = HttpCore.getLoginModel(browser).config.personalHomePage;

        click(browser, R.id.iv_game_sdk_nav_refresh_btn);
        // Refresh reloads the current page once and loads no new URL.
        assertEquals(1, page.getReloadInvocations());

        // Builds a history of home then personal and reports it to the client as a real navigation
        // would, so back and forward have entries to move between.
        page.pushEntryToHistory(home);
        web.loadUrl(personal);
        page.pushEntryToHistory(personal);
        page.getWebViewClient().doUpdateVisitedHistory(web, personal, false);
        click(browser, R.id.iv_game_sdk_nav_back_btn);
        // Back moves to home and forward returns to the personal page.
        assertEquals(home, web.getUrl());
        click(browser, R.id.iv_game_sdk_nav_forward_btn);
        assertEquals(personal, web.getUrl());
        click(browser, R.id.iv_game_sdk_home_btn);
        // Home loads the home URL again.
        assertEquals(home, url(browser));
        click(browser, R.id.iv_game_sdk_close_btn);
        assertTrue(browser.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void orientationButtonTurnsTheScreenAndKeepsThePage() {
        ActivityController<BrowserWebActivity> browser = startBrowser("2003");
        String page = url(browser.get());
        // In landscape the navigation bar is not a direct child of the browser layout.
        assertNotSame(browser.get().findViewById(R.id.layout_game_sdk_web_browser),
                browser.get().findViewById(R.id.layout_game_sdk_nav_bar).getParent());

        click(browser.get(), R.id.iv_game_sdk_screen_btn);
        // The screen button requests portrait, but the layout only changes once the configuration
        // change below is delivered.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, browser.get().getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("port");
        browser.configurationChange();
        assertEquals(browser.get().findViewById(R.id.layout_game_sdk_web_browser),
                browser.get().findViewById(R.id.layout_game_sdk_nav_bar).getParent());
        // The landscape setting is stored as "0".
        assertEquals("0", SharedPreferencesUtils.getStringPreference(browser.get(), "key_isLandscape", null));
        // The current page survives the rebuild and is not reset to home.
        assertEquals(page, url(browser.get()));
    }

    @Test
    public void linkOutsideWhiteListAsksFirst() throws Exception {
        BrowserWebActivity browser = startBrowser("2004").get();
        WebView web = webView(browser);
        String inside = server + "/community/user/1?tab=posts";
        // A white-listed URL is loaded by the client itself (true) with no dialog.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, inside));
        assertEquals(inside, url(browser));
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/?from=" + server);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Nothing is loaded until the dialog is confirmed.
        assertEquals(inside, url(browser));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WeGamersHost.idle();
        assertEquals("https://www.example.com/?from=" + server, url(browser));
        // the outside page gets no answer from the page bridge
        js(browser, "getUserInfo", "onInfo");
        // On a page outside the white list getUserInfo loads no callback, so the URL stays
        // unchanged.
        assertEquals("https://www.example.com/?from=" + server, url(browser));
    }

    @Test
    @Config(qualifiers = "land")
    public void popupWindowKeepsTheMainPageAndGetsTheBridgeOnWhiteListedPages() throws Exception {
        ActivityController<BrowserWebActivity> browser = startBrowser("2007");
        WebView main = webView(browser.get());
        // onCreateWindow hands the new web view back through this transport, carried by the
        // message.
        WebView.WebViewTransport transport = main.new WebViewTransport();
        // Not a dialog window, opened by a user gesture.
        shadowOf(main).getWebChromeClient().onCreateWindow(main, false, true,
                Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        WeGamersHost.idle();
        WebView popup = transport.getWebView();
        js(popup, "getUserInfo", "onInfo");
        // Before any page has started in the popup, the bridge answers nothing.
        assertNull(shadowOf(popup).getLastLoadedUrl());

        String page = server + "/community/share/1";
        // Page start and finish for a white-listed URL make the popup eligible for bridge answers.
        shadowOf(popup).getWebViewClient().onPageStarted(popup, page, null);
        shadowOf(popup).getWebViewClient().onPageFinished(popup, page);
        // Opening a popup must not destroy the main page.
        assertFalse(shadowOf(main).wasDestroyCalled());
        js(popup, "getUserInfo", "onInfo");
        // The popup is now answered through javascript:onInfo(...).
        assertTrue(shadowOf(popup).getLastLoadedUrl().startsWith("javascript:onInfo('"));

        // a turn of the screen keeps the popup shown, and closing it shows the main page again
        click(browser.get(), R.id.iv_game_sdk_screen_btn);
        RuntimeEnvironment.setQualifiers("port");
        browser.configurationChange();
        ViewGroup pages = browser.get().findViewById(R.id.layout_game_sdk_sub_webview);
        // After the rotation the popup is still in the page container.
        assertEquals(pages, popup.getParent());
        shadowOf(popup).getWebChromeClient().onCloseWindow(popup);
        // Closing the popup leaves the main page as the top child, still alive.
        assertEquals(main, pages.getChildAt(pages.getChildCount() - 1));
        assertFalse(shadowOf(main).wasDestroyCalled());
    }

    @Test
    @Config(qualifiers = "land")
    public void keyboardStillHidesTheNavigationBarAfterTheScreenWasOff() {
        BrowserWebActivity browser = startBrowser("2008").get();
        // A screen-off and screen-on pair comes before the keyboard appears.
        browser.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        browser.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        WeGamersHost.idle();
        // the keyboard leaves 100 dp of the window visible
        RuntimeEnvironment.setQualifiers("+h100dp");
        View content = ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        content.getViewTreeObserver().dispatchOnGlobalLayout(); // the pass that follows the screen turning on
        // This second pass is the one that sees the small height; the bar must be hidden after it.
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.GONE, browser.findViewById(R.id.layout_game_sdk_nav_bar).getVisibility());
    }

    @Test
    public void wrongSessionKeyShowsErrorAndRetryLogsInAgain() {
        initialize("2005", "not-the-game-session");
        controller.StartBrowser(activity);
        BrowserWebActivity browser = WeGamersHost.open(activity, BrowserWebActivity.class).get();
        // Exactly one toast reports the rejected session.
        WeGamersHost.await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("sessionkey error", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.error_layout).getVisibility());
        // The error layout shows the retry text.
        assertEquals("Failed to load. Please try again.", ((TextView) browser.findViewById(R.id.txt_no_data)).getText().toString());

        // Retry logs in again, and with the same wrong key a second toast follows.
        click(browser, R.id.btn_no_data);
        WeGamersHost.await(() -> ShadowToast.shownToastCount() == 2);
    }

    @Test
    public void pageBridgeCalls() throws Exception {
        BrowserWebActivity browser = startBrowser("2006").get();
        js(browser, "getUserInfo", "onInfo");
        // The URL is the failure message, so a wrong callback shows what was loaded.
        assertTrue(url(browser), url(browser).startsWith("javascript:onInfo('{\"deviceid\":\""));
        // The user-info JSON ends with the game id, account and version.
        assertTrue(url(browser).endsWith("\"sdkid\":\"sdk7\",\"accountID\":\"2006\",\"sdkVersion\":30000012}');"));
        js(browser, "networkStatus");
        // networkStatus answers through networkStatusCallback instead of a return value.
        assertEquals("javascript:networkStatusCallback(0);", url(browser));
        assertEquals("{\"isInsert\":false}", js(browser, "isInsertWeGamers"));
        // copyToClipboard returns true and puts the text on the clipboard.
        assertTrue((Boolean) js(browser, "copyToClipboard", "tank #7"));
        assertEquals("tank #7", ((ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        assertTrue((Boolean) js(browser, "shareMore", "Tank", "join me"));
        // shareMore starts an activity whose EXTRA_INTENT carries the shared text.
        Intent share = shadowOf(browser).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("join me", share.getStringExtra(Intent.EXTRA_TEXT));
        // openExternalBrowser returns false for this URL.
        assertFalse((Boolean) js(browser, "openExternalBrowser", "https://www.example.com/"));

        js(browser, "updateUserInfo", "{\"uin\":\"9\",\"headImgUrl\":\"" + server + "/gameWebApi/img/new.png\"}");
        // updateUserInfo replaces the stored head image URL and shows the head image.
        assertEquals(server + "/gameWebApi/img/new.png", HttpCore.getLoginModel(browser).headImgUrl);
        assertEquals(View.VISIBLE, browser.findViewById(R.id.img_head).getVisibility());
        js(browser, "finishWebActivity");
        // finishWebActivity finishes the browser.
        assertTrue(browser.isFinishing());
    }

    @Test
    public void noticeDialogOpensBrowserOnNoticeAndStatsReachServer() throws Exception {
        initialize("3001", CommunityEndpoints.session("3001"));
        controller.OnResume(); // the second start gives the stats tracker its URL
        // Queued work only runs when the host runs the service, so each controller call is
        // followed by runService.
        WeGamersHost.runService();
        controller.CheckNewNoticeMessage();
        WeGamersHost.runService();
        // The first notice check shows a dialog.
        WeGamersHost.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog first = ShadowDialog.getLatestDialog();
        // closed with the back key, the dialog leaves room for the next notice
        first.onBackPressed();
        WeGamersHost.idle();
        // After the back key a new check may show a different dialog.
        controller.CheckNewNoticeMessage();
        WeGamersHost.runService();
        // Waits for a new dialog instance, not the first one again.
        WeGamersHost.await(() -> ShadowDialog.getLatestDialog() != first);
        Dialog notice = ShadowDialog.getLatestDialog();
        // The notice text comes from the server and names the game id.
        assertEquals("Community news for game sdk7", ((TextView) notice.findViewById(R.id.tv_content)).getText().toString());

        // View notice opens the browser on the notice page for sdk7.
        notice.findViewById(R.id.txt_view_notice).performClick();
        ActivityController<BrowserWebActivity> browser = WeGamersHost.open(activity, BrowserWebActivity.class);
        WeGamersHost.await(() -> url(browser.get()) != null && url(browser.get()).startsWith(server + "/community/notice/sdk7?"));
        Thread.sleep(1000); // the time spent is counted in seconds
        // Removing the active network before stop makes the used-time report carry an empty ip
        // field.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        browser.pause().stop();
        // Stopping the browser must send a used-time report and a click report for the notice id.
        WeGamersHost.await(() -> CommunityEndpoints.reports().stream().anyMatch(r -> r.contains("type=UsedTimeForDiscussionEvent;") && r.contains(";ip=;"))
                && CommunityEndpoints.reports().stream().anyMatch(r -> r.contains("type=PushDiscussionClickMsg;msgId=sdk7;")));
        // Every report includes the version.
        assertTrue(CommunityEndpoints.reports().stream().allMatch(r -> r.contains("version=30000012;")));
    }

    @Test
    public void noNoticeDialogInCombatAndFailedCheckTellsUnity() {
        initialize("3002", CommunityEndpoints.session("3002"));
        SharedPreferencesUtils.setEntryPreference(activity, "key_game_redot3002", 1); // an earlier check found messages
        controller.CheckNewNoticeMessage();
        // Combat is set after the check is queued but before the service runs it, so no dialog may
        // appear.
        controller.InComBat(true);
        int sent = UnityMessages.sent().size();
        WeGamersHost.runService();
        WeGamersHost.await(() -> UnityMessages.sent().size() > sent); // the notice has arrived, the red dot stays
        assertEquals(RED_DOT_ON, UnityMessages.last());
        assertNull(ShadowDialog.getLatestDialog());

        // With the service ended, a check fails at once and the failure callback is sent with an
        // empty argument.
        WeGamersHost.end();
        controller.CheckNewNoticeMessage();
        // This failure line has no value after the colon.
        assertEquals("UnitySendMessage WeGamers.OpenFail: ", UnityMessages.last());
    }

    @Test
    public void pollingTakesTheIntervalTheServerSends() {
        startBrowser("4002");
        WeGamersHost.await(() -> RED_DOT_ON.equals(UnityMessages.last()));
        LoginModel login = HttpCore.getLoginModel(activity);
        // A 5-second interval is stored in the saved login, and resume reads it from there.
        login.config.nextReqTime = 5;
        SharedPreferencesUtils.setEntryPreference(activity, "key_login_json", new Gson().toJson(login));
        // Baseline count of red-dot checks, since the log keeps earlier ones.
        int checks = checks();
        controller.OnResume();
        WeGamersHost.runService();
        // the first check finds the server's 30 s, and polling starts again with it
        WeGamersHost.await(() -> checks() == checks + 2);
        // Two checks follow resume. The 10 seconds that follow add none, so the stored 5 s was not
        // used. At 35 s a third check appears, matching the server's 30 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(checks + 2, checks());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertEquals(checks + 3, checks());
    }

    private static int checks() {
        // Counts only lines exactly equal to "start check reddot".
        return (int) ShadowLog.getLogsForTag("WeGamersSDK").stream().filter(log -> log.msg.equals("start check reddot")).count();
    }

    @Test
    public void pauseStopsResumeRestartsAndDestroyEndsTheService() {
        startBrowser("4001");
        WeGamersHost.await(() -> RED_DOT_ON.equals(UnityMessages.last()));
        controller.OnPause();
        // OnPause stops WeGamersService.
        assertEquals(WeGamersService.class.getName(), shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
        // Runs the stopped service's destroy step as the platform would.
        WeGamersHost.destroyService();

        // A new service stands for the restart that resume asks for.
        WeGamersHost.createService();
        int sent = UnityMessages.sent().size();
        controller.OnResume();
        WeGamersHost.runService();
        WeGamersHost.await(() -> UnityMessages.sent().size() > sent);
        // After resume the check runs again and sends the red dot on.
        assertEquals(RED_DOT_ON, UnityMessages.last());

        WegamersSDK sdk = WegamersSDK.getInstance();
        controller.OnDestory();
        // OnDestory stops the service again.
        assertNotNull(shadowOf(activity.getApplication()).getNextStoppedService());
        // After OnDestory, getInstance returns a new SDK object.
        assertNotSame(sdk, WegamersSDK.getInstance());
    }
}
