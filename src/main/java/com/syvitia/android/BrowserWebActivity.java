/*
 * Hosts community pages in a WebView. It checks the saved session through HttpCore, adds account
 * query parameters to the home and detail URLs, and loads them into a main web view. Popups that
 * pages open go into a second web view, which then becomes the current one for navigation. A
 * shared WebViewClient makes every navigation decision itself: it hands non-web schemes and .apk
 * links to other apps, asks the user before a white-listed page leaves the list, and tags each
 * view as good, error or no-network to drive the error layout. A JavaScript bridge named "android"
 * lets pages share, copy, launch apps and push user data back, but it refuses views listed in
 * mForeignPages. Orientation comes from a stored preference or the SDK params, and switching it
 * re-inflates the layout while keeping the existing web views.
 */
package com.syvitia.android;

import a.a.a.b.a.CallbackHandler;
import a.a.b.StatsTracker;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.syvitia.android.agent.TagPushDiscussionClickMsg;
import com.syvitia.android.agent.TagUsedTimeForDiscussionEvent;
import com.syvitia.android.core.control.MainTaskExecutor;
import com.syvitia.android.core.control.baseInterface.ThreadExecutor;
import com.syvitia.android.core.model.ConfigModel;
import com.syvitia.android.core.model.FromBrowserMessage;
import com.syvitia.android.core.model.LoginModel;
import com.syvitia.android.core.model.MessageEvent;
import com.syvitia.android.core.model.NoticeModel;
import com.syvitia.android.core.model.WeGamersSDKParams;
import com.syvitia.android.core.net.ApiCallBack;
import com.syvitia.android.util.LanguageUtil;
import com.syvitia.android.util.MLog;
import com.syvitia.android.util.SharedPreferencesUtils;
import com.syvitia.android.util.SimpleImageLoader;
import com.syvitia.android.util.SkinManageUtil;
import com.syvitia.android.util.TimeUtil;
import com.syvitia.android.util.TypeUtil;
import com.syvitia.android.util.WeGamersUtil;
import com.syvitia.android.view.CircleImageView;
import com.syvitia.android.view.PressedImageButton;
import com.syvitia.android.view.PressedRelativeLayout;
import com.syvitia.android.web.AndroidBug5497Workaround;
import com.syvitia.android.web.share.ShareToApps;
import com.syvitia.wegamers.sns.sdk.R;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The activity is the single click listener for every toolbar button and for the error layout's
 * retry text; onClick tells them apart by view id.
 */
public class BrowserWebActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String Vertical = "Vertical";

    /**
     * Intent extra keys read by initBundle. Only EXTRA_SNS_DETAILS_URL is also written by
     * onSaveInstanceState, so it is the only value a restored instance gets back.
     */
    public static final String EXTRA_SNS_DETAILS_URL = "extras_sns_url";
    public static final String EXTRA_SNS_NOTICE_JSON = "extras_notice_json";
    public static final String EXTRA_ACTIVITY_ORIENTATION = "extras_activity";
    public static final String WEGAMERS_PKG_ID = "com.syvitia.android.wegamers";
    private static final boolean DEBUG = true;
    /**
     * Web view states stored as each view's tag by the client callbacks. getWebViewState reads an
     * untagged view as WEB_GOOD.
     */
    private static final int WEB_GOOD = 0;
    private static final int WEB_ERROR = 100;
    private static final int WEB_NO_NETWORK = 200;
    /**
     * One request code for both file chooser paths; onActivityResult uses it to route the result
     * to whichever callback is pending.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;
    private static final int DEFAULT_BACKGROUND_COLOR = 0x50000000;
    /**
     * Passed to WebView.clearCache in closeWebView; true also deletes the cached disk files.
     */
    public static boolean CLEAR_CACHE = true;
    private static String TAG = "BrowserWebActivity";
    /**
     * URL of the current view, saved by changeOrientation so that onConfigurationChanged can
     * reload it in the rebuilt layout. It is cleared once used.
     */
    public String currUrl;
    private ThreadExecutor threadExecutor = new MainTaskExecutor();
    private WeGamersSDKParams params;
    /**
     * Created lazily by getHttpCore; go through that getter rather than this field.
     */
    private HttpCore mHttpCore;
    /**
     * True between onPause and onResume. While set, onConfigurationChanged skips its layout
     * rebuild.
     */
    private boolean isPause;

    /**
     * Config home URL with session parameters added by dealUrl; it is rebuilt from the config each
     * time initUrlData runs with a login model.
     */
    private String mHomeUrl;
    private String mPersonUrl;

    /**
     * Overwritten from LanguageUtil in onCreate and after login. It selects the skin strings and
     * is sent as the lang query parameter.
     */
    private String mLang = "en";
    /**
     * Read from the SDK params in initSkinView. It picks the skin resources and is sent as the
     * theme query parameter.
     */
    private int mSkinType = 0;

    /**
     * One instance of each client is shared by every web view this activity creates, so their
     * callbacks must check which view they received.
     */
    private UriWebViewClient mWebViewClient;
    private UriWebChromeClient mWebChromeClient;

    /**
     * Main web view. It survives layout re-inflation because initView re-attaches this instance
     * instead of creating a new one.
     */
    private WebView mWebView;

    /**
     * Popup created by onCreateWindow. While it is non-null, getCurrentWebView returns it, so
     * navigation buttons, back handling and the spinner act on it.
     */
    private WebView mNewWebView;

    /** Web views showing a page that is not on the white list: the page bridge answers none of their calls. */
    private final Set<WebView> mForeignPages = Collections.newSetFromMap(new ConcurrentHashMap<WebView, Boolean>());

    /**
     * Container with mWebView at index 0 and any popups stacked after it.
     */
    private FrameLayout mSubWebViews;

    private PressedImageButton mNavBackBtn;
    private PressedImageButton mNavForwardBtn;
    private PressedImageButton mNavRefreshBtn;
    private PressedImageButton mNavOrientation;
    private View mNavBar;
    private View mNavBarTop;
    private PressedImageButton mHomeBtn;
    private ProgressBar mLoadProgress;
    private RelativeLayout mEmptyLayout;
    private PressedImageButton mIvCloseBtn;
    private ImageView mRedCircleImg;
    /**
     * Orientation of the launching activity, taken from the extras. Only the landscape and
     * reverse-landscape values are honoured.
     */
    private int mOrientation;
    private ImageView mEmptyImg;
    private TextView mEmptyTitleTxt;
    private TextView mEmptyBtnTxt;
    private View mIvLoading;
    private NoticeModel mNoticeModel;
    /**
     * Detail page passed in the launch intent. After login and after an orientation rebuild it is
     * loaded in preference to the home page.
     */
    private String snsDetailUrl;
    /**
     * Login result. It stays null until checkToken succeeds; while it is null, the retry button
     * runs checkLogin again instead of reloading.
     */
    LoginModel mModel;
    private CircleImageView mHeadView;
    private PressedRelativeLayout mRlAvatar;
    private String mHeadUrl;
    /**
     * Home URL before parameters are added; isAtHome compares against it by substring.
     */
    private String mHomeUrlNoParams;
    /**
     * Set in onResume and read in onStop to report the time spent in between.
     */
    private long startUseTime;
    private View mFullView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    /**
     * Root layout that the full-screen custom view is added to.
     */
    private RelativeLayout mFrameLayout;

    /**
     * Order matters. The extras are read before the layout choice so that mOrientation is known,
     * views are bound before the skin and data steps touch them, and checkSysVer can stop here.
     * When it does, login and EventBus registration are skipped and the error layout stays on
     * screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features can only be requested before content is set, so this call has to precede
        // setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        initBundle(savedInstanceState);
        if (isLandscape()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            // Only the two landscape values from the launching activity are kept. Any other value,
            // including a portrait one, falls back to plain landscape.
            if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || mOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                setRequestedOrientation(mOrientation);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            setContentView(R.layout.activity_igg_game_sdk_web_browser);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_igg_game_sdk_web_browser_portrait);
        }

        mLang = LanguageUtil.getShowLanguage();

        // Builds HttpCore from the server type and URL in the SDK params; later calls reuse the
        // same instance.
        getHttpCore();

        initView();
        initSkinView();
        initData();

        if(!checkSysVer()){
            return;
        }

        checkLogin();

        EventBus.getDefault().register(this);
        getHttpCore().saveGameNewStatus(0, getSdkParams().getGameAccountId());
    }

    /**
     * Toolbar handler for switching orientation. It saves the current URL for the rebuilt layout
     * and detaches the keyboard workaround listener during the switch; onConfigurationChanged
     * re-attaches it after a delay. initUrlData rebuilds the home and personal URLs from the login
     * config.
     */
    private void changeOrientation() {
        int currentOrientation = getResources().getConfiguration().orientation;
        currUrl = getCurrentWebView().getUrl();
        if (workaround != null) {
            workaround.setListener(null);
        }
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // Entering landscape turns on fullscreen and prefers the caller's landscape variant
            // when it was one of the two landscape values.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || mOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                setRequestedOrientation(mOrientation);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            initUrlData(true);
        } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Leaving landscape clears fullscreen before asking for portrait.
            WeGamersUtil.setFullScreen(this, false);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            initUrlData(false);
        }
    }

    /**
     * Returns true unless WegamersSDK.isNotCanUse is set. In that case it shows the error layout
     * with skin string 3, hides the retry text and the avatar, and disables home and refresh, so
     * no page can be reached.
     */
    private boolean checkSysVer() {
        if(!WegamersSDK.isNotCanUse) return true;
        mEmptyTitleTxt.setText(SkinManageUtil.getCharString(this,3,mLang));
        mEmptyBtnTxt.setVisibility(View.GONE);
        mHomeBtn.setEnabled(false);
        mNavRefreshBtn.setEnabled(false);
        mRlAvatar.setVisibility(View.GONE);
        showErrView(true);
        return false;
    }

    private boolean dealScheme(WebView view, String url) {
        try {
            if (url.startsWith("intent://")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component and the selector makes the system resolve the parsed
                    // intent through browsable intent filters instead of a class named in the
                    // link.
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }
                    // If no installed activity matches, the user is sent to
                    // WeGamersUtil.gotoGooglePlay with WEGAMERS_PKG_ID. Either way the link counts
                    // as handled.
                    if (view.getContext().getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                        startActivityIfNeeded(intent, -1);
                    } else {
                        WeGamersUtil.gotoGooglePlay(this, WEGAMERS_PKG_ID, "");
                    }
                    return true;
                } catch (URISyntaxException e) {
                    // not a valid intent uri, handled as a plain scheme below
                }
            }
            if (url.startsWith("http")) {
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return false;
        }
        // any other scheme is handed to the system
        try {
            // NEW_TASK lets the view's context start the activity. A failure, such as no handler,
            // is swallowed, and the URL still counts as handled, so the WebView does not try to
            // load it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            view.getContext().startActivity(intent);
        } catch (Exception e) {
            // no app can handle it
        }
        return true;
    }

    /**
     * Adds session query parameters to mHomeUrl and, when present, to snsDetailUrl. For example, a
     * home value X becomes
     * X?gameid=…&accessToken=…&macKey=…&lang=en&uin=…&theme=0&deviceid=…&sdkVersion=…, with
     * Uri.Builder encoding each value. mModel must be set whenever mHomeUrl is non-empty.
     * mPersonUrl is only re-serialized and gets no parameters.
     */
    private void dealUrl() {
        // Nothing to build before a login config has supplied a home URL.
        if (TextUtils.isEmpty(mHomeUrl)) {
            return;
        }
        Uri uri = Uri.parse(mHomeUrl);
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("gameid", mModel.gameId);
        builder.appendQueryParameter("accessToken", mModel.accessToken);
        builder.appendQueryParameter("macKey", mModel.macKey);
        builder.appendQueryParameter("lang", mLang );
        builder.appendQueryParameter("uin", mModel.uin);
        builder.appendQueryParameter("theme", String.valueOf(mSkinType));
        builder.appendQueryParameter("deviceid", WeGamersUtil.getDeviceID(this));
        builder.appendQueryParameter("sdkVersion", String.valueOf(WegamersSDK.ANDROID_SDK_VERSION));

        mHomeUrl = builder.build().toString();
        MLog.d("SNS URL " + uri);

        // The detail page gets the same parameter set as home. It is not reset from a stored value
        // first, so each call appends to what the field already holds.
        if (!TextUtils.isEmpty(snsDetailUrl)) {
            Uri uri1 = Uri.parse(snsDetailUrl);
            Uri.Builder builder1 = uri1.buildUpon();
            builder1.appendQueryParameter("gameid", mModel.gameId);
            builder1.appendQueryParameter("accessToken", mModel.accessToken);
            builder1.appendQueryParameter("macKey", mModel.macKey);
            builder1.appendQueryParameter("lang", mLang);
            builder1.appendQueryParameter("uin", mModel.uin);
            builder1.appendQueryParameter("theme", String.valueOf(mSkinType));
            builder1.appendQueryParameter("deviceid", WeGamersUtil.getDeviceID(this));
            builder1.appendQueryParameter("sdkVersion", String.valueOf(WegamersSDK.ANDROID_SDK_VERSION));
            snsDetailUrl = builder1.build().toString();
            MLog.d("SNS URL " + uri1);
        }

        // The parse-and-build round trip normalizes the personal URL. Uri.parse needs it to be
        // non-null here.
        mPersonUrl =Uri.parse(mPersonUrl).buildUpon().build().toString();
        MLog.d("SNS person URL " + mPersonUrl);
    }

    /**
     * Loads the params lazily. The first call parses the JSON stored under "key_params_json" with
     * Gson; if nothing is stored, an empty WeGamersSDKParams is cached instead, so later calls
     * never read the preference again.
     */
    public WeGamersSDKParams getSdkParams() {
        if (params != null) {
            return params;
        }
        String json = SharedPreferencesUtils.getStringPreference(this, "key_params_json", "");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            params = gson.fromJson(json, WeGamersSDKParams.class);
        } else {
            MLog.e("WeGamersSDKParams json is null");
            params = new WeGamersSDKParams();
        }
        return params;
    }

    /**
     * On a fresh start it reads the intent extras, parsing the notice JSON into mNoticeModel, and
     * treats those extras as the source bundle. On a restore it uses the saved state instead.
     * Because onSaveInstanceState writes only the detail URL, a restored mOrientation gets
     * getInt's default of 0.
     */
    private void initBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String notice = bundle.getString(EXTRA_SNS_NOTICE_JSON);
                if (!TextUtils.isEmpty(notice)) {
                    Gson gsonNotice = new Gson();
                    mNoticeModel = gsonNotice.fromJson(notice, NoticeModel.class);
                }
            }

            // Reassigning the parameter lets the shared reads below serve both the extras and a
            // saved state.
            savedInstanceState = bundle;
        }

        if (savedInstanceState == null) {
            return;
        }
        snsDetailUrl = savedInstanceState.getString(EXTRA_SNS_DETAILS_URL);
        mOrientation = savedInstanceState.getInt(EXTRA_ACTIVITY_ORIENTATION);
    }

    /**
     * Offline, it fills the error layout with the no-network image and skin strings 1 and 2 and
     * disables every navigation button. Online, it starts the loading spinner, which
     * showLoadingIcon may still suppress depending on the current URL.
     */
    private void initData() {
        // Doesn't have network
        if (!WeGamersUtil.isNetworkOnline(this)) {

            mEmptyImg.setBackgroundResource(SkinManageUtil.getImageResource(14, mSkinType));
            mEmptyTitleTxt.setText(SkinManageUtil.getCharString(this, 1, mLang));
            mEmptyBtnTxt.setText(SkinManageUtil.getCharString(this, 2, mLang));

            mEmptyLayout.setVisibility(View.VISIBLE);
            mNavBackBtn.setEnabled(false);
            mNavForwardBtn.setEnabled(false);
            mNavRefreshBtn.setEnabled(false);
            mHomeBtn.setEnabled(false);

        } else {

            if (WeGamersUtil.isNetworkOnline(this)) {
                showLoadingIcon(true);
            }

        }
    }

    /**
     * Applies the skin chosen by getSkinType(). Each index passed to SkinManageUtil selects a
     * drawable, colour or string for that skin. It must run after initView, since it uses the
     * bound views, and again after every layout re-inflation.
     */
    private void initSkinView() {
        mSkinType = getSdkParams().getSkinType();

        mLoadProgress.setProgressDrawable(getResources().getDrawable(SkinManageUtil.getImageResource(0, mSkinType)));

        mIvCloseBtn.setImageResource(SkinManageUtil.getImageResource(5, mSkinType));
        // The tag mirrors the image index. backWebView reads tag 5 as "close", and
        // refreshTopBackView switches the button between 2 and 5.
        mIvCloseBtn.setTag(5);

        mNavBackBtn.setImageResource(SkinManageUtil.getImageResource(2, mSkinType));
        mNavForwardBtn.setImageResource(SkinManageUtil.getImageResource(3, mSkinType));
        mNavRefreshBtn.setImageResource(SkinManageUtil.getImageResource(4, mSkinType));
        mHomeBtn.setImageResource(SkinManageUtil.getImageResource(11, mSkinType));
        // The orientation button uses image 16 in landscape and 15 in portrait, so it has to be
        // re-skinned after every switch.
        mNavOrientation.setImageResource(SkinManageUtil.getImageResource(isLandscape()?16:15,mSkinType));
        mSubWebViews.setBackgroundColor(getResources().getColor(SkinManageUtil.getImageResource(1, mSkinType)));

        final int navBG = getResources().getColor(SkinManageUtil.getImageResource(10, mSkinType));
        mNavBar.setBackgroundColor(navBG);
        mNavBarTop.setBackgroundColor(navBG);
        // The status bar takes the same colour as both navigation bars.
        WeGamersUtil.setWindowStatusBarColor(this, navBG);

        int pressColor = getResources().getColor(SkinManageUtil.getImageResource(8, mSkinType));
        mNavBackBtn.setPressColorId(pressColor);
        mNavForwardBtn.setPressColorId(pressColor);
        mIvCloseBtn.setPressColorId(pressColor);
        mNavRefreshBtn.setPressColorId(pressColor);
        mHomeBtn.setPressColorId(pressColor);
        mRlAvatar.setPressColorId(pressColor);
        mNavOrientation.setPressColorId(pressColor);

        mHomeBtn.setTintDisabled(true);
        mNavRefreshBtn.setTintDisabled(true);

        mEmptyImg.setBackgroundResource(SkinManageUtil.getImageResource(14, mSkinType));

    }

    /**
     * Binds the views of whichever layout was just set and re-adds the web views. The first call
     * creates mWebView. Later calls, made by onConfigurationChanged, detach the existing view from
     * its old container, keeping its page and history, and put it back at index 0 with any popup
     * above it.
     */
    private void initView() {

        mLoadProgress = (ProgressBar) findViewById(R.id.progress_game_sdk_loading);
        mFrameLayout = (RelativeLayout) findViewById(R.id.layout_game_sdk_web_browser);
        mSubWebViews = (FrameLayout) findViewById(R.id.layout_game_sdk_sub_webview);

        mIvLoading = findViewById(R.id.iv_game_sdk_loading);
        mNavBackBtn = (PressedImageButton) findViewById(R.id.iv_game_sdk_nav_back_btn);
        mNavForwardBtn = (PressedImageButton) findViewById(R.id.iv_game_sdk_nav_forward_btn);
        mNavRefreshBtn = (PressedImageButton) findViewById(R.id.iv_game_sdk_nav_refresh_btn);
        mNavBar = findViewById(R.id.layout_game_sdk_nav_bar);
        mNavBarTop = findViewById(R.id.layout_game_sdk_nav_bar_top);
        mHomeBtn = (PressedImageButton) findViewById(R.id.iv_game_sdk_home_btn);
        mNavOrientation = (PressedImageButton) findViewById(R.id.iv_game_sdk_screen_btn);

        mRedCircleImg = (ImageView) findViewById(R.id.img_red_circle);

        mEmptyLayout = (RelativeLayout) findViewById(R.id.error_layout);
        mEmptyImg = (ImageView) findViewById(R.id.img_no_data);
        mEmptyTitleTxt = (TextView) findViewById(R.id.txt_no_data);
        mEmptyBtnTxt = (TextView) findViewById(R.id.btn_no_data);
        mEmptyBtnTxt.setOnClickListener(this);

        mHomeBtn.setOnClickListener(this);

        mHeadView = (CircleImageView) findViewById(R.id.img_head);
        mRlAvatar = (PressedRelativeLayout) findViewById(R.id.rl_avatar);
        mRlAvatar.setOnClickListener(this);

        mIvCloseBtn = (PressedImageButton) findViewById(R.id.iv_game_sdk_close_btn);
        mIvCloseBtn.setOnClickListener(this);
        mNavBackBtn.setOnClickListener(this);
        mNavForwardBtn.setOnClickListener(this);
        mNavRefreshBtn.setOnClickListener(this);
        mNavOrientation.setOnClickListener(this);

        // Back and forward stay disabled until a history update or a successful login enables
        // them.
        mNavBackBtn.setEnabled(false);
        mNavForwardBtn.setEnabled(false);

        if (mWebView == null) {
            mWebView = getNewWebView(WeGamersUtil.dp2px(this,0f));
        } else {
            ViewParent parent = mWebView.getParent();
            ViewGroup group = (ViewGroup) parent;
            // Calling removeAllViews on the old container also detaches mNewWebView, which is
            // re-added below. A view that still had a parent could not be added to the new
            // container.
            group.removeAllViews();
        }

        mSubWebViews.addView(mWebView, 0);
        if (mNewWebView != null) {
            mSubWebViews.addView(mNewWebView);
        }

        addOnGlobalListener();
        // The initial red dot comes from HttpCore's stored state; later changes arrive through
        // onMessageEvent.
        mRedCircleImg.setVisibility(isHasNewMessage() ? View.VISIBLE : View.GONE);
    }

    /**
     * Registers one listener that hides the system navigation UI on every layout pass of the
     * content root's first child. The listener object is created only once, and later calls remove
     * it before adding it again, so calls from onResume, dialog dismissal and initView do not
     * stack duplicates.
     */
    private void addOnGlobalListener() {
        FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
        if (globalLayoutListener == null) {
            globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    WeGamersUtil.hideBottomUIMenu(BrowserWebActivity.this);
                }
            };
        } else {
            removeGlobalListener();
        }

        content.getChildAt(0).getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }


    /**
     * Handles key-up events for back and menu. It returns true when the key is fully consumed and
     * null otherwise, leaving the default to onKeyUp. Key-down events are ignored.
     */
    @Nullable
    private Boolean keyBack(int keyCode, KeyEvent event) {

        if (event.getAction() != KeyEvent.ACTION_UP) {
            return null;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                // no network or error page shown
                if ((BrowserWebActivity.getWebViewState(mNewWebView) == WEB_NO_NETWORK)
                        || (BrowserWebActivity.getWebViewState(mWebView) == WEB_NO_NETWORK)
                        || (mEmptyLayout != null && mEmptyLayout.getVisibility() == View.VISIBLE)) {
                    // When either view is offline or the error layout is visible, back closes the
                    // activity instead of navigating.
                    finish();
                    break;
                }

                backWebView(getCurrentWebView());
                break;

            case KeyEvent.KEYCODE_MENU:

                // Menu runs the page's open_menu function in mWebView, even while a popup is the
                // current view.
                mWebView.loadUrl("javascript:open_menu()");
                return true;

            default:
                break;
        }

        return null;
    }

    /**
     * Back logic shared by the back key and by the close and back buttons. A close button tagged 5
     * (set when the view is at home) finishes at once. Otherwise, history leading away from home
     * is followed back; being at home or showing the error layout finishes; and in any other case,
     * with no history and away from home, the home URL is loaded.
     */
    private void backWebView(WebView webView) {

        if (mIvCloseBtn.getTag() != null && TypeUtil.parseInt(mIvCloseBtn.getTag()) == 5) {
            finish();
            return;
        }

        if (webView != null && webView.canGoBack() && !isAtHome(webView.getUrl())) {
            /* There is history, and not at home page */
            if (DEBUG) {
                MLog.d(TAG, "goBack");
            }
            webView.goBack();

        } else if (isAtHome(webView.getUrl()) || mEmptyLayout.getVisibility() == View.VISIBLE) {
            /* at home page */
            finish();

        } else {
            /* No history */
            if (DEBUG) {
                MLog.d(TAG, "loadurl home");
            }

            webView.loadUrl(mHomeUrl);

        }

    }

    /**
     * Reads the state stored in a view's tag. A null view or a non-Integer tag counts as WEB_GOOD,
     * so a missing popup never looks offline.
     */
    private static int getWebViewState(View view) {
        Object tag;
        int state = WEB_GOOD;
        if (view != null && (tag = view.getTag()) instanceof Integer) {
            state = (int) tag;
        }
        return state;
    }

    private void forwardWebView(WebView webView) {
        if (webView != null && webView.canGoForward()) {
            webView.goForward();
        }
    }

    /**
     * Reloads only when forced or when the view is tagged WEB_NO_NETWORK, so a WEB_ERROR view
     * reloads only on a forced refresh. The spinner is requested only on the retry path, where
     * forceReload is false.
     */
    private void reloadWeb(WebView webView, boolean forceReload) {
        int webState = BrowserWebActivity.getWebViewState(webView);
        if ((webState == WEB_NO_NETWORK || forceReload) && webView != null) {
            if (mEmptyLayout.getVisibility() == View.VISIBLE) {
                mEmptyLayout.setVisibility(View.GONE);
            }
            showLoadingIcon(!forceReload);
            webView.reload();
        }
    }

    /**
     * Red dot state as stored by HttpCore for the current game account.
     */
    private boolean isHasNewMessage() {
        return getHttpCore().isSnsNewReddot(getSdkParams().getGameAccountId());
    }

    /**
     * Configures a new web view: storage and caching, JavaScript with popup windows allowed,
     * cookies including third-party ones, the shared clients and the bridge. Network images are
     * blocked here and unblocked in onPageFinished, so a page's images load only after the page
     * has finished.
     */
    private void initWebView(final WebView webView) {

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setFocusableInTouchMode(true);
        webView.requestFocus();

        WebSettings webSettings = webView.getSettings();

        webSettings.setAppCacheEnabled(true);// 开启H5(APPCache)缓存功能
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Multiple-window support is what routes window.open calls to onCreateWindow instead of
        // loading them in place.
        webSettings.setSupportMultipleWindows(true);

        webSettings.setJavaScriptEnabled(true);

        webSettings.setAllowFileAccess(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);//滚动条在WebView内容的边界之外进行覆盖

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page content is enabled only in debuggable builds.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lollipop and later block mixed content and third-party cookies by default; both are
            // relaxed here for each view.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        webView.setDrawingCacheEnabled(false);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);


        // Both clients are created on first use and then shared; a later view gets the same
        // instances.
        if (mWebChromeClient == null) {
            mWebChromeClient = new UriWebChromeClient();
        }

        if (mWebViewClient == null) {
            mWebViewClient = new UriWebViewClient();
        }

        webView.setWebChromeClient(mWebChromeClient);
        webView.setWebViewClient(mWebViewClient);

        addJavascriptInterface(webView);

        // images are unblocked once the page has finished loading
        webSettings.setBlockNetworkImage(true);

    }

    class LoadJavaScriptToAndroid {
        private WebView mWebView;

        public LoadJavaScriptToAndroid(WebView webView) {
            mWebView = webView;
        }

        /**
         * Membership is kept up to date by onPageStarted, by the white-list dialog and by
         * onCreateWindow.
         */
        private boolean isForeignPage() {
            return mForeignPages.contains(mWebView);
        }

        /**
         * Passes the page's JSON to openApp and returns true even when openApp fails; only a
         * foreign page gets false.
         */
        @JavascriptInterface
        public boolean openWegamers(String json) {
            if (isForeignPage()) return false;
            BrowserWebActivity.openApp(BrowserWebActivity.this, json);
            return true;
        }

        /**
         * Returns whatever ShareToApps reports for the given title and text.
         */
        @JavascriptInterface
        public boolean shareMore(String title, String context) {
            if (isForeignPage()) return false;
            return ShareToApps.share(BrowserWebActivity.this, title, context);
        }

        /**
         * finish has to run on the main thread, so it is posted from the bridge thread.
         */
        @JavascriptInterface
        public void finishWebActivity() {
            if (isForeignPage()) return;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });

        }

        /**
         * Returns false for a foreign page or when the clipboard call throws.
         */
        @JavascriptInterface
        public boolean copyToClipboard(String context) {
            if (isForeignPage()) return false;

            boolean isOPenSuccess = true;

            try {

                // The content ClipboardManager appeared in Honeycomb; older releases only have the
                // text variant.
                if (WeGamersUtil.hasHoneycomb()) {
                    android.content.ClipboardManager cm = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(null, context);
                    cm.setPrimaryClip(clip);
                } else {
                    android.text.ClipboardManager cm = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(context);
                }

            } catch (Exception e) {
                e.printStackTrace();
                isOPenSuccess = false;
            }

            return isOPenSuccess;
        }

        /**
         * Opens the URL in whatever activity handles ACTION_VIEW. It returns true only if one
         * resolved and was started; a parse or start failure returns false.
         */
        @JavascriptInterface
        public boolean openExternalBrowser(String url) {
            if (isForeignPage()) return false;
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                //设置Uri
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);

                if(intent.resolveActivity(getPackageManager())!=null) {
                    startActivity(intent);
                    return true;
                }
            }catch (Throwable e){
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Calls back into the page. The function name must be a dotted identifier, so "app.onInfo"
         * and "$cb" pass while "f()" and "a;b" are ignored, because the name is placed into a
         * javascript: URL. The callback receives the device id, SDK_INT, SDK id, account id and
         * SDK version as a JSON string in single quotes.
         */
        @JavascriptInterface
        public void getUserInfo(final String strFun) {

            if (isForeignPage() || strFun == null || !strFun.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
                return;
            }

            // loadUrl must run on the UI thread. The view is looked up again when the task runs,
            // so the reply goes to whichever view is current at that moment.
            getCurrentWebView().post(new Runnable() {
                @Override
                public void run() {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("deviceid", WeGamersUtil.getDeviceID(BrowserWebActivity.this));
                    jsonObject.addProperty("version", Build.VERSION.SDK_INT);
                    jsonObject.addProperty("sdkid", getSdkParams().getSdkId());
                    jsonObject.addProperty("accountID",getSdkParams().getGameAccountId());
                    jsonObject.addProperty("sdkVersion", WegamersSDK.ANDROID_SDK_VERSION);
                    String sdkinfo = jsonObject.toString();
                    // The %1s specifiers only set a minimum width of one, so both values are
                    // inserted unchanged.
                    getCurrentWebView().loadUrl(String.format("javascript:%1s('%2s');", strFun, sdkinfo));
                }
            });

        }

        @JavascriptInterface

        public void updateUserInfo(String zoneUser) {

            if(isForeignPage() || TextUtils.isEmpty(zoneUser)) return;

            MLog.d(TAG, "update userinfo");
            Gson gson = new Gson();
            LoginModel model = gson.fromJson(zoneUser, LoginModel.class);
            if(model==null) return;
            mModel = model;
            mHeadUrl = mModel.headImgUrl;
            getHttpCore().saveLoginData(mModel);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initHeadView();
                }
            });
        }

        /**
         * Same as finishWebActivity, including its foreign-page check.
         */
        @JavascriptInterface
        public void returnGame() {
            finishWebActivity();
        }


        /**
         * Returns a JSON string of the form {"isInsert":true} or {"isInsert":false}, or null for a
         * foreign page.
         */
        @JavascriptInterface
        public String isInsertWeGamers() {
            if (isForeignPage()) return null;
            boolean isInsert = WeGamersUtil.checkAppInstalled(BrowserWebActivity.this, WEGAMERS_PKG_ID);
            JsonObject jsonResult = new JsonObject();
            jsonResult.addProperty("isInsert", isInsert);
            return jsonResult.toString();
        }

        /**
         * Replies asynchronously by calling networkStatusCallback(1) when Wi-Fi is enabled, or (0)
         * otherwise. The reply always goes to mWebView, even when a popup made the call.
         */
        @JavascriptInterface
        public void networkStatus() {
            if (isForeignPage()) return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int networkStatus = WeGamersUtil.isWifiEnable(BrowserWebActivity.this) ? 1 : 0;

                    if (mWebView != null) {
                        mWebView.loadUrl("javascript:networkStatusCallback(" + networkStatus + ");");
                    }
                }
            });

        }

        /**
         * Stores a new avatar URL in both the HttpCore login model and mModel, then redraws the
         * avatar. It is ignored when HttpCore holds no login model.
         */
        @JavascriptInterface
        public void uploadUserHead(String url) {
            if (isForeignPage() || TextUtils.isEmpty(url)) {
                return;
            }
            LoginModel model = getHttpCore().getLoginModel();
            if (model == null) {
                return;
            }

            model.headImgUrl = url;
            mModel.headImgUrl = url;
            mHeadUrl = url;
            getHttpCore().saveLoginData(model);
            BrowserWebActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initHeadView();
                }
            });
        }

    }

    /**
     * Hides the avatar when no URL is known; otherwise it makes the avatar visible and loads the
     * image through SimpleImageLoader.
     */
    private void initHeadView() {
        if (TextUtils.isEmpty(mHeadUrl)) {
            if (mHeadView != null) {
                mHeadView.setVisibility(View.GONE);
            }
            return;
        } else {
            if (mHeadView.getVisibility() == View.GONE) {
                mHeadView.setVisibility(View.VISIBLE);
            }
        }

        SimpleImageLoader.getInstance().displayImage(mHeadView, mHeadUrl);

    }

    protected void addJavascriptInterface(WebView webView) {
        if (WeGamersUtil.hasJellyBeanMR1()) {
            webView.addJavascriptInterface(new LoadJavaScriptToAndroid(webView), "android");
        } else {
            removeSearchBoxImpl(webView);
        }

    }

    /**
     * 删除不安全的 Inject Javascript 接口
     *
     * @param webView 待处理的WebView对象
     * @return true 处理成功
     */
    private static boolean removeSearchBoxImpl(WebView webView) {

        // Acts only on API 11 through 16; on other versions it returns false and changes nothing.
        boolean success = false;

        if (!WeGamersUtil.hasHoneycomb() || WeGamersUtil.hasJellyBeanMR1()) {
            return success;
        }

        //删除不安全 Inject Javascript 接口
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        success = true;
        return success;
    }

    /**
     * Navigation client shared by all views. It intercepts every navigation, tracks foreign pages
     * and state tags, and closes leftover popups when a page finishes.
     */
    private class UriWebViewClient extends WebViewClient {

        /**
         * Returns true when the URL may load now. Moving from a white-listed page to one that is
         * not listed shows a confirm dialog and returns false; if the user confirms, the view is
         * marked foreign before loading, so the bridge stays closed. When the current page is
         * itself unlisted, any target passes.
         */
        private boolean checkWhiteUrL(final WebView view, final String url) {
            String lastUrl = view.getUrl();
            if (getHttpCore().checkWhiteURl(lastUrl)) {

                if (getHttpCore().checkWhiteURl(url)) {
                    return true;
                }

                // The layout listener is removed while the dialog is up. A task posted on
                // dismissal, by either button, adds it back and hides the system UI again.
                removeGlobalListener();
                AlertDialog.Builder builder = new AlertDialog.Builder(BrowserWebActivity.this);
                builder.setMessage(SkinManageUtil.getCharString(BrowserWebActivity.this, 5, mLang));
                builder.setPositiveButton(SkinManageUtil.getCharString(BrowserWebActivity.this, 6, mLang), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mForeignPages.add(view);
                        view.loadUrl(url);
                    }
                });
                builder.setNegativeButton(SkinManageUtil.getCharString(BrowserWebActivity.this, 7, mLang), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                addOnGlobalListener();
                                WeGamersUtil.hideBottomUIMenu(BrowserWebActivity.this);
                            }
                        });
                    }
                });
                builder.show();
                return false;

            }
            return true;
        }

        /**
         * Prefixes loaded inside the WebView, subject to the white-list check.
         */
        private final String[] OK_URL = new String[]{"http://", "https://", "ftp://"};

        private final String[] OPEN_EXT = new String[]{"market://", "mailto:", "tel:"};
        /**
         * URLs already handed to another app; the shared client keeps this list for the activity's
         * lifetime.
         */
        private List<String> openBrowserList;

        /**
         * Always returns true, so the WebView never navigates by itself. Allowed URLs are loaded
         * explicitly with view.loadUrl, which lets checkWhiteUrL hold a navigation while its
         * dialog is open. Checks run in this order: .apk links go outside, then dealScheme, then
         * the hand-off schemes, then the web prefixes. Anything else, including an empty URL, is
         * dropped.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (DEBUG) {
                Log.i(TAG, "shouldOverrideUrlLoading: " + url);
            }

            if (!TextUtils.isEmpty(url)) {

                if (url.toLowerCase().endsWith(".apk")) {
                    openBrowser(view.getContext(), url);
                    return true;
                }

                // dealScheme returns false only for URLs starting with "http" or when it throws,
                // and only those reach the checks below.
                if (dealScheme(view, url)) {
                    return true;
                }

                for (String ext : OPEN_EXT) {
                    if (url.toLowerCase().startsWith(ext)) {
                        openBrowser(view.getContext(), url);
                        return true;
                    }
                }

                for (String ext : OK_URL) {
                    if (url.toLowerCase().startsWith(ext)) {
                        if (checkWhiteUrL(view, url)) {
                            view.loadUrl(url);
                        }
                        return true;
                    }
                }

            }

            return true;
        }

        /**
         * Hands each distinct URL off once. For example, tapping the same .apk link twice opens it
         * only the first time, because the second call finds it in openBrowserList.
         */
        private void openBrowser(Context context, String url) {
            if(TextUtils.isEmpty(url)) return;
            boolean isOpen = true;
            if(openBrowserList!=null){
                for (int i = 0,size=openBrowserList.size(); i <size ; i++) {
                    if(openBrowserList.get(i).equals(url)){
                        isOpen = false;
                        break;
                    }
                }
            }else {
                openBrowserList =new ArrayList<>();
            }
            if(!isOpen) return;
            openBrowserList.add(url);

            WeGamersUtil.openBrowser(context, url);
        }

        /**
         * Recomputes foreign status at every page start, so redirects and popups gain or lose
         * bridge access according to the URL actually loading. It also resets the state tag,
         * replacing any earlier WEB_ERROR.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);

            if (getHttpCore().checkWhiteURl(url)) {
                mForeignPages.remove(view);
            } else {
                mForeignPages.add(view);
            }

            if (!WeGamersUtil.isNetworkOnline(getApplicationContext())) {
                view.setTag(WEB_NO_NETWORK);
                showErrView(true);

            } else {
                view.setTag(WEB_GOOD);
            }

            Log.i(TAG, "onPageStarted: " + view + " - " + url);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // close unused popups; the main web view stays
            if (view != null) {
                // Lifts the image block set in initWebView.
                view.getSettings().setBlockNetworkImage(false);

                if (!TextUtils.isEmpty(url)) {
                    // Video and live pages drop the user-gesture requirement (API 17 and later)
                    // and start their first video element. Other pages turn the requirement back
                    // on, since the setting stays on the view.
                    if (url.contains("video.html") || url.contains("live.html")) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            view.getSettings().setMediaPlaybackRequiresUserGesture(false);
                        }
                        view.loadUrl("javascript:(function(){document.getElementsByTagName('video')[0].play();})()");
                    } else {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            view.getSettings().setMediaPlaybackRequiresUserGesture(true);
                        }
                    }

                }

                // Closes older popups: every child except the last one added, the view that just
                // finished, and mWebView. For example, with children [main, popupA, popupB] and
                // popupB finishing, index 1 (popupA) is closed and index 2 is never checked.
                final int webViewCount = mSubWebViews.getChildCount();
                if (webViewCount > 1) {
                    View subView;
                    for (int i = 0; i < webViewCount - 1; i++) {
                        subView = mSubWebViews.getChildAt(i);
                        if (subView instanceof WebView) {
                            if (subView != view && subView != mWebView) {
                                final WebView subWebView = (WebView) subView;
                                closeWebView(subWebView);
                            }
                        }


                    }
                }
            }

            // Being offline at finish overrides any tag with WEB_NO_NETWORK. The error layout
            // shows when offline or tagged WEB_NO_NETWORK; a WEB_ERROR while online only hides the
            // progress bar, leaving the WebView's own content visible.
            boolean networkOnline = WeGamersUtil.isNetworkOnline(getApplicationContext());
            final int webState;
            if (view != null && !networkOnline) {
                view.setTag(WEB_NO_NETWORK);
                webState = WEB_NO_NETWORK;
            } else {
                webState = view != null ? getWebViewState(view) : WEB_GOOD;
            }

            boolean showErr = !networkOnline || webState == WEB_NO_NETWORK;
            showErrView(showErr);

            if (mIvCloseBtn != null) {
                if(networkOnline && webState==WEB_ERROR){
                    mLoadProgress.setVisibility(View.GONE);
                }
            }

            Log.i(TAG, "onPageFinished: " + networkOnline);
            super.onPageFinished(view, url);

            // Switches the close button between back and close now that the URL has settled.
            refreshTopBackView();
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {

            // Only the current view drives the navigation buttons, so history changes in a
            // background main view do not alter them.
            if (view != null && view == getCurrentWebView()) {
                mNavBackBtn.setEnabled(view.canGoBack());
                mNavForwardBtn.setEnabled(view.canGoForward());
            }

            refreshTopBackView();

        }

        /**
         * Host lookup and connect failures count as no network, so the retry path reloads them;
         * any other error becomes WEB_ERROR. onPageFinished reads the tag afterwards.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            if (view == null) {
                return;
            }

            view.setBackgroundColor(Color.WHITE);

            if (errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_CONNECT) {
                // A connection error has occurred.
                view.setTag(WEB_NO_NETWORK);
            } else {
                view.setTag(WEB_ERROR);
            }

            Log.e(TAG, "onReceivedError: " + description + " - " + errorCode);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Keeps the default handling, which cancels the load.
            super.onReceivedSslError(view, handler, error);

        }

    }

    /**
     * Chrome client shared by all views: progress display, popup windows, file choosers and
     * full-screen custom views.
     */
    private class UriWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            if (mLoadProgress == null) {
                return;
            }

            // Progress of 100 means done: the bar is hidden and the spinner stopped. Below 100 the
            // bar shows the value.
            if (newProgress < 100) {
                mLoadProgress.setProgress(newProgress);
                mLoadProgress.setVisibility(View.VISIBLE);
            } else {
                mLoadProgress.setVisibility(View.GONE);
                showLoadingIcon(false);
            }

        }

        /**
         * Handles a close requested by a page and destroys the window. Closing the current popup
         * hands navigation back to mWebView and refreshes its buttons; closing mWebView finishes
         * the activity.
         */
        @Override
        public void onCloseWindow(WebView window) {

            Log.i(TAG, "onCloseWindow: " + window);

            closeWebView(window);
            if (window != mWebView) {
                if (mNewWebView == window) {
                    mNewWebView = null;
                    mNavBackBtn.setEnabled(mWebView.canGoBack());
                    mNavForwardBtn.setEnabled(mWebView.canGoForward());
                }
            } else {
                finish();
            }

        }

        /**
         * Answers window.open. A fresh view is handed back through the WebViewTransport message,
         * which must be sent before returning true. It becomes mNewWebView, and so the current
         * view, at once, while adding it to the container is posted to the main loop. It starts
         * out foreign, so the bridge stays closed until a listed page begins loading in it.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            //方便显示新窗口
            //设置WebChromClient支持多窗口 映射一个新的WebView 用于显示
            // 从WebView对象返回一个新的空WebView
            final WebView newWebView = getNewWebView(0);
            // the popup's page is foreign until a white-listed one starts in it
            mForeignPages.add(newWebView);

            if (DEBUG) {
                Log.i(TAG, "onCreateWindow: " + view + " - " + newWebView + " isDialog " + isDialog);
            }
            final WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            mNewWebView = newWebView;
            mSubWebViews.post(new Runnable() {
                @Override
                public void run() {
                    mSubWebViews.addView(newWebView);
                    newWebView.requestFocus();
                }
            });

            return true;

        }

        // legacy file chooser entry points
        @Keep
        protected void openFileChooser(ValueCallback<Uri> uploadFile) {
            // Only the single-URI callback is stored; onActivityResult answers it when no array
            // callback is pending.
            mUploadCallback = uploadFile;
            openImageChooserActivity();
        }

        @Keep
        protected void openFileChooser(ValueCallback uploadFile, String acceptType) {
            mUploadCallback = uploadFile;
            openImageChooserActivity();


        }

        @Keep
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            mUploadCallback = uploadFile;
            openImageChooserActivity();
        }

        // android 5.0 +
        @Override
        @Keep
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            //android 5.0+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // A pending legacy callback is answered with null first, so only one chooser
                // result is ever outstanding.
                if (mUploadCallback != null) {
                    mUploadCallback.onReceiveValue(null);
                    mUploadCallback = null;
                }
                //mUploadCallbackAbove在onActivityResult后会置空
                mUploadCallbackAbove = filePathCallback;
                // Uses the intent WebView built from the page's accept types. If no activity takes
                // it, returning false tells WebView no chooser is showing, and the stored callback
                // is dropped.
                Intent intent = fileChooserParams.createIntent();
                try {
                    // The layout listener is dropped while the chooser covers the activity;
                    // onResume adds it back.
                    removeGlobalListener();
                    startActivityForResult(intent, FILE_CHOOSER_RESULT_CODE);
                } catch (ActivityNotFoundException e) {
                    mUploadCallbackAbove = null;
                    return false;
                }
            } else {
                mUploadCallbackAbove = filePathCallback;
                openImageChooserActivity();

            }
            return true;
        }

        /**
         * Shows a page's full-screen view over the layout. It hides the keyboard, adds the view to
         * mFrameLayout with a 300 ms fade from 0.7 to full alpha, and hides the web views and the
         * navigation bar. A second request while one is showing is refused through its callback.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);

            // Views that are not FrameLayouts are ignored after the default handling.
            if (!(view instanceof FrameLayout)) {
                return;
            }
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            view.setBackgroundColor(DEFAULT_BACKGROUND_COLOR);

            if (mFullView != null) {
                callback.onCustomViewHidden();
                return;
            }
            mFullView = view;
            if (mFrameLayout != null) {
                mFrameLayout.addView(mFullView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                AlphaAnimation animation = new AlphaAnimation(0.7F, 1.0F);
                animation.setFillAfter(true);
                animation.setDuration(300L);
                mFullView.startAnimation(animation);
                mFrameLayout.clearFocus();
                mFullView.requestFocus();
            }
            mCustomViewCallback = callback;

            if (mWebView != null) {
                mWebView.setVisibility(View.GONE);
            }

            if(mSubWebViews!=null){
                mSubWebViews.setVisibility(View.GONE);
            }
            if(mNavBar!=null){
                mNavBar.setVisibility(View.GONE);
            }
        }

        /**
         * Undoes onShowCustomView: removes the full view, shows the web views and navigation bar
         * again, and notifies the stored callback. Clearing mFullView lets the next request be
         * accepted.
         */
        @Override
        public void onHideCustomView() {
            super.onHideCustomView();

            if (mFullView != null) {
                mFullView.setVisibility(View.GONE);
                mFullView.clearFocus();
                if(mFrameLayout!=null){
                    mFrameLayout.removeView(mFullView);
                    mFrameLayout.requestFocus();
                }

            }

            if(mWebView!=null){
                mWebView.setVisibility(View.VISIBLE);
                mWebView.requestFocus();
            }

            if(mSubWebViews!=null) {
                mSubWebViews.setVisibility(View.VISIBLE);
            }
            if(mNavBar!=null) {
                mNavBar.setVisibility(View.VISIBLE);
            }

            if (mCustomViewCallback != null) {
                mCustomViewCallback.onCustomViewHidden();
            }
            mFullView = null;
        }
    }

    /**
     * Tears down a web view: it detaches the view from its parent, pauses it, clears cache and
     * history, swaps in plain clients, then destroys it. A null view only hides the progress bar,
     * and any throwable during teardown is swallowed.
     */
    private void closeWebView(WebView window) {
        mLoadProgress.setVisibility(View.GONE);

        if (window != null) {

            try {

                window.removeAllViews();

                ViewGroup parent = (ViewGroup) window.getParent();
                if (parent != null) {
                    parent.removeView(window);
                }

                window.onPause();
                window.clearCache(CLEAR_CACHE);
                window.destroyDrawingCache();
                window.clearHistory();
                // Replacing the shared clients before destroy keeps late callbacks from this view
                // out of the activity's handlers.
                window.setWebViewClient(new WebViewClient());
                window.setWebChromeClient(new WebChromeClient());

                window.destroy();

            } catch (Throwable e) {
                // ignore
            }

        }
    }

    /**
     * Creates a full-size, top-aligned web view with the given top margin in pixels and configures
     * it. The caller adds it to the container.
     */
    private WebView getNewWebView(int topMargin) {
        WebView webView = new WebView(BrowserWebActivity.this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.TOP;
        layoutParams.topMargin = topMargin;
        webView.setLayoutParams(layoutParams);
        initWebView(webView);
        return webView;
    }

    @Override
    public void finish() {
        // Applies the fade-out exit animation after finishing.
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    //region Controlled event

    @Override
    public void onClick(final View v) {
        // Close and back share backWebView, whose tag check decides whether the close button
        // finishes or navigates back.
        int viewId = v.getId();
        if (viewId == R.id.iv_game_sdk_close_btn) {
            backWebView(getCurrentWebView());

        } else if (viewId == R.id.iv_game_sdk_nav_back_btn) {/* Back */
            backWebView(getCurrentWebView());

        } else if (viewId == R.id.iv_game_sdk_nav_forward_btn) {/* Forward */

            forwardWebView(getCurrentWebView());

        } else if (viewId == R.id.iv_game_sdk_nav_refresh_btn) {/* Refresh */

            // A forced reload runs only while online and reloads whatever state the view is in.
            if (WeGamersUtil.isNetworkOnline(this)) {
                reloadWeb(getCurrentWebView(), true);
            }

        } else if (viewId == R.id.iv_game_sdk_home_btn) {/* Back to Home Page */

            if (WeGamersUtil.isNetworkOnline(this)
                    && getCurrentWebView() != null && !TextUtils.isEmpty(mHomeUrl)) {
                // Home needs a login config; before login the button does nothing.
                if (mModel != null && mModel.config != null) {
                    getCurrentWebView().loadUrl(mHomeUrl);
                }
            }

        } else if (viewId == R.id.btn_no_data) {/* Reload Action */

            // The retry text runs the login again when none has succeeded yet; otherwise it
            // reloads, but only a view tagged as offline.
            if (WeGamersUtil.isNetworkOnline(this)) {
                if(mModel==null) {
                    checkLogin();
                }else {
                    reloadWeb(getCurrentWebView(), false);
                }
            }

        } else if (viewId == R.id.rl_avatar) {

            if (WeGamersUtil.isNetworkOnline(this)
                    && getCurrentWebView() != null && !TextUtils.isEmpty(mPersonUrl)) {

                // Opening the personal page clears the red dot in HttpCore and posts
                // FromBrowserMessage(2) for other subscribers.
                getHttpCore().removeReddotData(getSdkParams().getGameAccountId());
                EventBus.getDefault().post(new FromBrowserMessage(2));
                getCurrentWebView().loadUrl(mPersonUrl);
            }

        } else if (viewId == R.id.iv_game_sdk_screen_btn) {
            changeOrientation();
        }
    }

    /**
     * Validates the stored session with HttpCore.checkToken. Success, meaning code 1 with data,
     * enables navigation, builds the URLs, shows the avatar and loads the detail URL if there is
     * one, else home. Any other code, or null data, shows the error layout; code -454 also shows a
     * toast first.
     */
    private void checkLogin() {
        WeGamersSDKParams params = getSdkParams();
        ApiCallBack<LoginModel> apiCallBack = new ApiCallBack<LoginModel>(new CallbackHandler()) {
            @Override
            public void onResult(int code, String message, final LoginModel data) {
                if (code != 1) {
                    if(code==-454){
                        Toast.makeText(BrowserWebActivity.this,"sessionkey error", Toast.LENGTH_LONG).show();
                    }
                    showNetError();
                    return;
                }
                mModel = data;
                if(mModel== null){
                    showNetError();
                    return;
                }

                // The notice from the launch extras is reported once and then cleared, so a later
                // successful login does not report it again.
                if(mNoticeModel!=null){
                    TagPushDiscussionClickMsg.onEvent(mNoticeModel);
                    mNoticeModel =null;
                }

                mNavBackBtn.setEnabled(true);
                mNavForwardBtn.setEnabled(true);
                mNavRefreshBtn.setEnabled(true);
                mHomeBtn.setEnabled(true);
                // Has to run before the load below, because it fills mHomeUrl.
                initUrlData(isLandscape());
                mLang = LanguageUtil.getShowLanguage();
                if(!TextUtils.isEmpty(mModel.headImgUrl)){
                    mHeadUrl = mModel.headImgUrl;
                }
                initHeadView();
                if(WeGamersUtil.isNetworkOnline(BrowserWebActivity.this)){
                    showErrView(false);
                }
                if(mWebView!=null) {
                    if(!TextUtils.isEmpty(snsDetailUrl)) {
                        mWebView.loadUrl(snsDetailUrl);
                    }else {
                        mWebView.loadUrl(mHomeUrl);
                    }
                }
            }
        };
        getHttpCore().checkToken(params, apiCallBack);
    }

    /**
     * Copies the home and personal URLs from the login config and keeps the bare home URL for
     * isAtHome before dealUrl adds the session parameters.
     */
    private void initUrlData(Boolean landscape) {
        MLog.d(TAG, "initUrlData");
        if (mModel != null) {
            final ConfigModel configModel = mModel.config;
            mHomeUrl = configModel.communityHomePage;
            mPersonUrl = configModel.personalHomePage;
            mHomeUrlNoParams =mHomeUrl;
        }

        dealUrl();
    }


    //endregion

    private void showNetError() {
        // Error screen for a failed login. It uses skin string 0 instead of the offline string 1
        // used by initData, keeps the retry text, disables navigation and stops the spinner.
        mEmptyImg.setBackgroundResource(SkinManageUtil.getImageResource(14, mSkinType));
        mEmptyTitleTxt.setText(SkinManageUtil.getCharString(this, 0, mLang));
        mEmptyBtnTxt.setText(SkinManageUtil.getCharString(this, 2, mLang));
        mEmptyLayout.setVisibility(View.VISIBLE);

        mNavBackBtn.setEnabled(false);
        mNavForwardBtn.setEnabled(false);
        mNavRefreshBtn.setEnabled(false);
        mHomeBtn.setEnabled(false);
        showLoadingIcon(false);
    }

    /**
     * Matches by substring against the bare config home URL, so the home page counts as home with
     * or without parameters added. An empty URL is never home.
     */
    private boolean isAtHome(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.contains(mHomeUrlNoParams)) {
            return true;
        }
        return false;
    }

    //region activity result

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The array callback from the Lollipop chooser takes precedence. Otherwise the legacy
        // callback receives the single data URI, or null on cancel.
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {

            if (mUploadCallback == null && mUploadCallbackAbove == null) {
                return;
            }

            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();

            if (mUploadCallbackAbove != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else {
                if (mUploadCallback != null) {
                    mUploadCallback.onReceiveValue(result);
                    mUploadCallback = null;
                }
            }
        }
    }

    /**
     * Pending chooser callbacks. Each is cleared after it has been answered.
     */
    private ValueCallback<Uri[]> mUploadCallbackAbove;
    private ValueCallback<Uri> mUploadCallback;

    /**
     * Builds the URI array. Multiple picks come from ClipData, but a non-null data string replaces
     * them with one URI; for example, three images in ClipData and no data string give three URIs.
     * A cancel, or no intent, passes null, which WebView treats as cancelled.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || mUploadCallbackAbove == null) {
            return;
        }

        Uri[] results = null;

        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }

        mUploadCallbackAbove.onReceiveValue(results);
        mUploadCallbackAbove = null;

    }

    /**
     * 打开一个图片选择器窗口，允许用户选择图片
     */
    private void openImageChooserActivity() {
        // Image-only picker used by the legacy callbacks. The layout listener is dropped while the
        // picker is shown and restored in onResume.
        removeGlobalListener();
        MLog.e(TAG, "start openImageChooserActivity");
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
        MLog.e(TAG, "end openImageChooserActivity");

    }

    /**
     * Hides the navigation bar while the keyboard is shown and restores it when the keyboard
     * closes. A new listener is created on each call.
     */
    @NonNull
    private AndroidBug5497Workaround.Listener getWorkAroundListener() {
        return new AndroidBug5497Workaround.Listener() {
            @Override
            public void onkeyboardState(boolean isShown) {
                if (mNavBar == null) {
                    return;
                }
                mNavBar.setVisibility(isShown ? View.GONE : View.VISIBLE);
            }
        };
    }

    /**
     * Created once in onResume. Its listener is detached in onPause and during an orientation
     * switch.
     */
    private AndroidBug5497Workaround workaround;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    /**
     * Resets the page socket status, sets up or re-attaches the keyboard workaround, restarts the
     * usage timer, resumes the web views, and restores the hidden system UI along with its layout
     * listener.
     */
    @Override
    protected void onResume() {

        resetWebStatus();

        super.onResume();
        MLog.e(TAG, "onResume");
        if (workaround == null) {
            workaround = AndroidBug5497Workaround.assistActivity(this, getWorkAroundListener());
            workaround.setScreenListener(new AndroidBug5497Workaround.OnScreenListener() {
                @Override
                public boolean isLandscape() {
                    return BrowserWebActivity.this.isLandscape();
                }
            });
        } else {
            workaround.setListener(getWorkAroundListener());
        }

        isPause = false;
        startUseTime = TimeUtil.getCurrUnixTime();

        if (mWebView != null) {
            mWebView.onResume();
        }

        if (mNewWebView != null) {
            mNewWebView.onResume();
        }

        resumeSubWebViews(true);
        WeGamersUtil.hideBottomUIMenu(this);
        addOnGlobalListener();
    }

    /**
     * removeGlobalOnLayoutListener is the pre-API-16 name of the same call.
     */
    private void removeGlobalListener() {
        final FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            content.getChildAt(0).getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        } else {
            content.getChildAt(0).getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        }
    }

    /**
     * Calls AppSocketStatus() in the main and popup pages when online. runOnUiThread runs it
     * immediately when already on the main thread.
     */
    private void resetWebStatus() {
        runOnUiThread(new Runnable() {
            private void reset(WebView wv) {
                if (wv != null) {
                    wv.loadUrl("javascript:AppSocketStatus();");
                }
            }

            @Override
            public void run() {
                if (WeGamersUtil.isNetworkOnline(BrowserWebActivity.this)) {
                    reset(mWebView);
                    reset(mNewWebView);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        isPause = true;
        if (workaround != null) {
            workaround.setListener(null);
        }

        if (mWebView != null) {
            mWebView.onPause();
        }
        if (mNewWebView != null) {
            mNewWebView.onPause();
        }
        resumeSubWebViews(false);
    }

    /**
     * Pauses or resumes every WebView child of the container except mNewWebView, which the
     * lifecycle methods handle directly.
     */
    private void resumeSubWebViews(boolean isResume) {
        if (mSubWebViews != null) {
            int childCount = mSubWebViews.getChildCount();
            View webView;
            for (int i = 0; i < childCount; i++) {
                webView = mSubWebViews.getChildAt(i);
                if (webView instanceof WebView) {
                    if (webView != mNewWebView) {
                        if (isResume) {
                            ((WebView) webView).onResume();
                        } else {
                            ((WebView) webView).onPause();
                        }
                    }

                }
            }
        }
    }

    /**
     * Tears down in order: unregister from events, destroy the popup, then every web view still in
     * the container, then mWebView.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        closeWebView(mNewWebView);
        mNewWebView = null;

        if (mSubWebViews != null) {
            View child;
            int childCount = mSubWebViews.getChildCount();
            for (int i = 0; i < childCount; i++) {
                child = mSubWebViews.getChildAt(i);
                if (child instanceof WebView) {
                    closeWebView((WebView) child);
                }
            }
        }

        closeWebView(mWebView);
        mWebView = null;

        if (workaround != null) {
            workaround.unregister(this);
        }
        if (threadExecutor != null) {
            threadExecutor = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        MLog.e(TAG, "onKeyDown");
        return super.onKeyDown(keyCode, event);
    }

    /**
     * keyBack returns only true or null, and null falls through to true here, so the activity
     * consumes every key-up.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        Boolean isReturnFlag = keyBack(keyCode, event);

        if (isReturnFlag != null) {
            return isReturnFlag;
        }

        MLog.e(TAG, "onKeyUp");
        return true;
    }

    @Override
    public void onBackPressed() {
        // While mWebView is visible the default back is skipped, and back is handled by onKeyUp
        // through keyBack. When the main view is hidden by a full-screen custom view, the default
        // back runs.
        if(mWebView!=null&&mWebView.getVisibility()==View.VISIBLE) {
            return;
        }
        MLog.e(TAG, "onBackPressed");
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds only on a real change. For example, stored "0" with a new portrait config is
        // skipped, while stored "0" with a new landscape config rebuilds.
        if(isPause||isSimpleOrientation(newConfig)) {
            super.onConfigurationChanged(newConfig);
            return;
        }

        MLog.e(TAG, "onConfigurationChanged");

        super.onConfigurationChanged(newConfig);

        final int orientation = getResources().getConfiguration().orientation;
        // Checks the orientation of the screen
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // Inflates the layout for the new orientation. initView then re-binds to it and
            // re-attaches the existing web views.
            setContentView(R.layout.activity_igg_game_sdk_web_browser);

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            setContentView(R.layout.activity_igg_game_sdk_web_browser_portrait);

        }


        // Written before initView and initSkinView so that the orientation button icon, chosen
        // through isLandscape, matches the new layout.
        SharedPreferencesUtils.setEntryPreference(this, "key_isLandscape",
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "0" : "1");

        initView();
        initSkinView();
        initData();
        initHeadView();

        if(!checkSysVer()){
            return;
        }

        // Reload priority is the detail URL, then the URL saved by changeOrientation, then home.
        if (getCurrentWebView() != null && WeGamersUtil.isNetworkOnline(this)) {

            if (!TextUtils.isEmpty(snsDetailUrl)) {
                getCurrentWebView().loadUrl(snsDetailUrl);

            } else if (!TextUtils.isEmpty(currUrl)) {
                getCurrentWebView().loadUrl(currUrl);

            } else if (!TextUtils.isEmpty(mHomeUrl)) {
                getCurrentWebView().loadUrl(mHomeUrl);
            }
        }
        // The keyboard listener is restored after a 1000 ms delay, unless the activity is
        // finishing by then.
        getCurrentWebView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(workaround!=null&&!isFinishing()) {
                    workaround.setListener(getWorkAroundListener());
                }
            }
        },1000);

       // Cleared so that a later rotation not started by the button does not reload a stale page.
       currUrl =null;
    }

    /**
     * The popup wins while one exists; otherwise the main view is current.
     */
    private WebView getCurrentWebView() {

        if (mNewWebView != null) {
            return mNewWebView;
        }

        return mWebView;
    }


    /**
     * Delivered on the main thread by EventBus; it shows or hides the red dot.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if(event==null) return;
        if(mRedCircleImg!=null) {
            MLog.e("WeGamersService isHasGameNewMsg 2 " + event.isHasSnsNewMsg);
            mRedCircleImg.setVisibility(event.isHasSnsNewMsg ? View.VISIBLE : View.GONE);
        }
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the detail URL is saved; everything else is rebuilt from the extras or from login.
        outState.putString(BrowserWebActivity.EXTRA_SNS_DETAILS_URL,snsDetailUrl);
    }

    /**
     * Lazily builds one HttpCore with the server type and URL from the SDK params.
     */
    private HttpCore getHttpCore() {


        if (mHttpCore != null) {
            return mHttpCore;
        }

        mHttpCore = new HttpCore();
        mHttpCore.init(this, getSdkParams().getServerType(), getSdkParams().getHttpUrl());

        return mHttpCore;

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Reports the time since the last onResume through StatsTracker when the difference is
        // positive; a stop within the same time unit reports nothing.
        final long usedTime = TimeUtil.getCurrUnixTime() - startUseTime;
        if (usedTime > 0) {
            TagUsedTimeForDiscussionEvent event = new TagUsedTimeForDiscussionEvent(usedTime);
            StatsTracker.getInstance().report(event);
        }

    }

    /**
     * The stored preference wins: "1" means landscape and any other non-empty value portrait. With
     * nothing stored, the SDK params decide.
     */
    private boolean isLandscape() {
        String value = SharedPreferencesUtils.getStringPreference(this, "key_isLandscape", null);
        boolean isLandscape;
        if (TextUtils.isEmpty(value)) {
            isLandscape = getSdkParams().isLandscape();
        } else {
            int orientation = TypeUtil.parseInt(value);
            isLandscape = orientation == 1;
        }
        return isLandscape;
    }

    /**
     * True when the new configuration already matches the stored orientation, so no rebuild is
     * needed. Any orientation that is not portrait counts as landscape.
     */
    private boolean isSimpleOrientation(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && !isLandscape()) {
            return true;
        }else if(newConfig.orientation != Configuration.ORIENTATION_PORTRAIT && isLandscape()){
            return true;
        }
        return false;
    }

    /**
     * The condition reduces to !isAtHome(url). Away from home, the button shows image 2 with tag
     * 2, so backWebView navigates; at home it shows image 5 with tag 5, so it closes.
     */
    public void refreshTopBackView() {
        if (getCurrentWebView() == null) return;
        if (getCurrentWebView().canGoBack() && !isAtHome(getCurrentWebView().getUrl()) || !isAtHome(getCurrentWebView().getUrl())) {
            mIvCloseBtn.setImageResource(SkinManageUtil.getImageResource(2, mSkinType));
            mIvCloseBtn.setTag(2);
        } else {
            mIvCloseBtn.setImageResource(SkinManageUtil.getImageResource(5, mSkinType));
            mIvCloseBtn.setTag(5);
        }
    }

    private void showErrView(boolean show) {
        try {
            if (show) {
                // Showing the error layout also hides the progress bar and stops the spinner.
                mLoadProgress.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.VISIBLE);
                showLoadingIcon(false);
            } else {
                mEmptyLayout.setVisibility(View.GONE);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }


    }

    /**
     * The spinner can appear only while the current view has no URL yet or is on the home,
     * personal or detail URL. On any other page it is hidden whatever show says.
     */
    private void showLoadingIcon(boolean show) {
        if (mIvLoading == null) {
            return;
        }
        WebView webView = getCurrentWebView();
        if (webView == null) {
            return;
        }
        if (webView.getUrl() != null
                && (!webView.getUrl().equals(mHomeUrl) && !webView.getUrl().equals(mPersonUrl) && !webView.getUrl().equals(snsDetailUrl))
                ) {
            mIvLoading.setAnimation(null);
            mIvLoading.setVisibility(View.GONE);
            return;
        }
        if (show) {
            // One full turn takes 1500 ms and repeats indefinitely, pivoting on the icon's centre.
            RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(1500);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setRepeatMode(Animation.RESTART);
            // 是帧动画
            rotate.setInterpolator(new Interpolator() {
                // Quantizes the rotation: the input is floored to a multiple of 1/12, so the icon
                // jumps 30 degrees every 125 ms. For example, 0.55 floors to 6 steps, 0.5, which
                // is 180 degrees.
                static final float STEP = 1f / 12f;

                float step(float v) {
                    return (int) (v / STEP) * STEP;
                }

                @Override
                public float getInterpolation(float input) {
                    return step(input);
                }
            });

            mIvLoading.setVisibility(View.VISIBLE);
            mIvLoading.startAnimation(rotate);
        } else {
            mIvLoading.setAnimation(null);
            mIvLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the browser without a detail URL. A context that is not an Activity needs
     * FLAG_ACTIVITY_NEW_TASK. An Activity passes its own orientation, so a landscape caller's
     * exact variant is kept, and gets the slide-in transition.
     */
    static void startBrowserWebActivity(final Context context) {

        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, BrowserWebActivity.class);

        boolean isNewTask = !(context instanceof Activity );

        if (isNewTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }else {
            Activity activity = (Activity) context;
            intent.putExtra(EXTRA_ACTIVITY_ORIENTATION,WeGamersUtil.getActivityOrientation(activity));
        }
        context.startActivity(intent);
        if(!isNewTask){((Activity)context).overridePendingTransition(R.anim.push_bottom_in, R.anim.fade_out);}

    }

    /**
     * Same as the plain starter, but also carries the detail URL and notice JSON that initBundle
     * reads.
     */
    static void startBrowserWebActivity(final Context context, String url, String noticeJson) {

        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, BrowserWebActivity.class);
        //region
        intent.putExtra(EXTRA_SNS_DETAILS_URL,url);
        intent.putExtra(EXTRA_SNS_NOTICE_JSON,noticeJson);
        //endregion

        boolean isNewTask = !(context instanceof Activity );

        if (isNewTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }else {
            Activity activity = (Activity) context;
            intent.putExtra(EXTRA_ACTIVITY_ORIENTATION,WeGamersUtil.getActivityOrientation(activity));
        }
        context.startActivity(intent);
        if(!isNewTask){((Activity)context).overridePendingTransition(R.anim.push_bottom_in, R.anim.fade_out);}

    }

    /**
     * Launches the app whose package is named by "applicationid" in the page's JSON, passing the
     * whole JSON in the extra "jason". An unknown package opens WeGamersUtil.gotoGooglePlay for it
     * and returns false; a JSON error also returns false.
     */
    private static boolean openApp(final Activity context, String json) {
        if(TextUtils.isEmpty(json)) return false;
        String package_name = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            Object packageObj = jsonObject.get("applicationid");
            package_name = packageObj.toString();
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(package_name, 0);
                Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
                resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                resolveIntent.setPackage(pi.packageName);
                List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(resolveIntent, 0);
                // When the package has no launcher activity, next() throws, and the outer catch
                // turns that into false.
                ResolveInfo ri = apps.iterator().next();
                if (ri != null) {
                    String packageName = ri.activityInfo.packageName;
                    String className = ri.activityInfo.name;
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("jason", json);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);

                    ComponentName cn = new ComponentName(packageName, className);
                    intent.setComponent(cn);

                    context.startActivity(intent);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                WeGamersUtil.gotoGooglePlay(context, package_name, "");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }


        return true;
    }

}
