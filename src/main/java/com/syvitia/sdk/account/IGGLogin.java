/*
 * Handles account login against the UMS service through one process-wide IGGLogin instance. start
 * first tries to restore a stored IGGSession. If that session is not valid, start asks whether the
 * device is bound and then either logs in as a guest or creates a new device member. The guest,
 * device and third-party flows each send an IGGServiceRequest and parse its JSON reply; on success
 * parseSession builds the session, which goes into IGGSession.currentSession and to the
 * IGGLoginListener. Email and mobile-number work is handed to separate handler classes.
 */
package com.syvitia.sdk.account;

import android.util.Log;

import com.syvitia.sdk.IGGAppProfile;
import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.account.emailauthentication.IGGAccountEmailAuthentication;
import com.syvitia.sdk.account.mobilephonenumberauthentication.MobilePhoneNumberAuthentication;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.error.IGGErrorCodeMaps;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.IGGRuleType;
import com.syvitia.sdk.service.request.IGGServiceCall;
import com.syvitia.sdk.service.request.IGGServiceRequest;
import com.syvitia.sdk.service.request.IGGServiceURLBuilderManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers reach the only instance through sharedInstance, because the constructor is private.
 */
public class IGGLogin {
    private static final String TAG = "IGGLogin";
    /**
     * sharedInstance creates this on first use and keeps it for the life of the process.
     */
    private static IGGLogin instance;
    
    /**
     * notifySessionExpired sends expiries here, and start refuses to run while it is null.
     * setLoginDelegate and notifySessionExpired both hold the instance lock when they touch it.
     */
    private IGGLoginDelegate loginDelegate;
    /**
     * Access-key lifetime in seconds, read only by getExpireTime; 2592000 seconds is 30 days. It
     * is public, static and not final, so any caller can change the time getExpireTime reports.
     */
    public static int ACCESS_KEY_EXPIRED_IN = 2592000;

    /**
     * Replaces any earlier delegate. Passing null makes start throw and turns notifySessionExpired
     * into a no-op.
     */
    public synchronized void setLoginDelegate(IGGLoginDelegate delegate) {
        loginDelegate = delegate;
    }

    /**
     * 通知登录代理session已失效
     */
    public synchronized void notifySessionExpired(IGGSession session) {
        // With no delegate set, the expiry is dropped and nobody is told.
        if (loginDelegate != null) {
            loginDelegate.onSessionExpired(session);
        }
    }

    /**
     * Shared result type for the device, third-party, email and mobile-number binding checks. In
     * the device and third-party checks below, hasBind is true when the returned iggid is
     * non-zero, and hasMerged is always false.
     */
    public interface IGGCheckAccountBindStateListener{
        /**
         * 请求账号绑定状态结果回调
         *
         * @param exception 操作结果
         * @param userId 发生异常为null
         * @param hasBind 是否绑定
         * @param hasMerged 是否合并
         */
        void onComplete(IGGException exception, String userId, boolean hasBind, boolean hasMerged);
    }

    /**
     * Result type for checkAllowChangeMobilePhoneNumber, which passes it straight to
     * MobilePhoneNumberAuthentication.
     */
    public interface IGGCheckAllowChangeMobilePhoneNumberListener{
        /**
         * 请求是否允许更换手机号结果回调
         *
         * @param exception 操作结果
         * @param effect_time 最近一次更换手机号生效时间;
         * @param is_neworold ture为已经更换新手机号,false为依然使用老手机号;
         * @param timeinterval 更换手机号间隔;
         */
        void onComplete(IGGException exception, long effect_time, boolean is_neworold, long timeinterval);
    }

    /**
     * Synchronized so that two threads making the first call at once cannot create two instances.
     */
    static public synchronized IGGLogin sharedInstance() {
        if (instance == null) {
            instance = new IGGLogin();
        }
        return instance;
    }

    /**
     * 获取Access key过期时间
     */
    public static String getExpireTime(){
        // SimpleDateFormat is not thread-safe, so each call makes its own instead of sharing one.
        // Locale.US fixes the digit and text style whatever the device locale, and the time zone
        // is the device default.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
        // The 1000L keeps the product in long: 2592000 * 1000 is 2,592,000,000, which is above
        // Integer.MAX_VALUE and would overflow as int. The result is the current local time plus
        // 30 days, formatted as text.
        return sdf.format(new Date(new Date().getTime()+ACCESS_KEY_EXPIRED_IN*1000L));
    }

    /**
     * Private so that instances come only from sharedInstance.
     */
    private IGGLogin() {
        // do nothing
    }

    /**
     * 准备登录:尝试从本地存储获取登录信息
     */
    public void start(final IGGLoginListener listener) throws Exception {
        // Checked first because both expiry paths below call notifySessionExpired, which needs the
        // delegate.
        if (loginDelegate == null) {
            throw new Exception("loginDelegate is null");
        }

        Log.i(TAG, "Attempt to restore session from local storage");
        // Loads the stored session and makes it current. The result is used with no null check, so
        // restoreAsCurrent must always return an object.
        IGGSession session = IGGSession.restoreAsCurrent();

        // There are two paths. A valid stored session is verified and reused; otherwise a fresh
        // login starts from the device's binding state.
        if (session.isValid()) {
            Log.i(TAG, "Session fetched from local storage is valid:");
            session.dumpToLogCat();
            // The outcome comes back later through this listener, so start returns before the
            // login has finished.
            session.verifyIfNeed(new IGGSession.IGGSessionListener() {
                @Override
                public void onSessionExpired(IGGException exception, boolean isExpiredByTimeout,
                        boolean isExpiredByVerifying, IGGSession session) {
                    // Either kind of expiry goes to the delegate, and on that path the
                    // IGGLoginListener is never called. The caller learns the result only through
                    // the delegate.
                    if (isExpiredByTimeout || isExpiredByVerifying) {
                        notifySessionExpired(session);
                    }
                    else {
                        // Otherwise the restored session goes to the listener, together with
                        // whatever exception verification reported.
                        listener.onLoginFinished(exception, session);
                        IGGAppProfile.sharedInstance().updateLastLoginTime(); // 记录本次的登陆成功时间
                    }
                }
            });
        }
        else {
            Log.i(TAG, "Session fetched from local storage is valid. Trying to start as guest with device identifier");
            try {
                // This callback does not look at its exception. A failed check reports hasBind
                // false, so it leads to createAndLoginWithDevice.
                checkDeviceHasBind(new IGGCheckAccountBindStateListener(){
                    @Override
                    public void onComplete(IGGException exception, String userId, boolean hasBind, boolean hasMerged) {
                        // Example: iggid 12345 arrives as hasBind true and leads to loginAsGuest.
                        // iggid 0 arrives as hasBind false and creates a new member through
                        // /client/member/guest.
                        if (hasBind) {
                            loginAsGuest(listener);
                        }
                        else {
                            createAndLoginWithDevice(listener);
                        }
                    }
                });
            } catch (Exception exception) {
                exception.printStackTrace();
                // Catches exceptions thrown while the bind-check request is set up and sent; the
                // listener then gets a null session.
                listener.onLoginFinished(IGGExceptionUtils.instantiatedIGGException("110101", "10", 1001), null); // system exception
            }
        }
    }

    /**
     * 登陆为游客
     */
    public void loginAsGuest(final IGGLoginListener listener) {

        // Sent as a POST with null headers and null parameters. All result handling happens in the
        // finish listener below.
        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS,
                        "/client/access_token/guest"))
                .heads(null)
                .parameters(null)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException exception, String rawResponse) {
                        Log.i(TAG, "(access_token/guest)rawResponse:" + rawResponse);

                        // The request is still sent when listener is null. The reply is then only
                        // logged and dropped, and IGGSession.currentSession stays as it was.
                        if (listener == null) {
                            Log.w(TAG, "unset IGGLoginListener!");
                            return;
                        }

                        // For a request-level failure, the exception is mapped through
                        // GUEST_LOGIN_CODE_MAP with code "110201", and the session passed on is
                        // null.
                        if (exception.isOccurred()){
                            listener.onLoginFinished(IGGException.createException(exception, IGGErrorCodeMaps.GUEST_LOGIN_CODE_MAP, "110201"), null);
                            return;
                        }

                        try{
                            // The reply must hold an error object with an integer code. A missing
                            // key or a malformed body throws JSONException, which the catch below
                            // handles.
                            JSONObject rawJson = new JSONObject(rawResponse);
                            int errorCode = rawJson.getJSONObject("error").getInt("code");
                            if (0 == errorCode) {
                                // On success the process-wide current session is replaced before
                                // the listener runs, so the listener sees the same object in
                                // IGGSession.currentSession and in its argument.
                                IGGSession.currentSession = parseSession(rawJson);
                                listener.onLoginFinished(IGGException.noneException(), IGGSession.currentSession);
                            }
                            else{
                                // A non-zero server code is wrapped: the outer code is "110204"
                                // with "20", and the server's number becomes the underlying
                                // exception. For example, server code 40001 becomes underlying
                                // "40001".
                                listener.onLoginFinished(IGGException.exception("110204", "20").underlyingException(IGGException.exception(""+errorCode)), null);
                            }
                        }
                        catch(JSONException jsonException){
                            jsonException.printStackTrace();
                            // Parse failures, including those from parseSession, report "110205"
                            // with underlying "5001". currentSession is not assigned, because
                            // parseSession threw before returning.
                            listener.onLoginFinished(IGGException.exception("110205", "10").underlyingException(IGGException.exception("5001")), null);
                        }
                    }
                });

        // Each request builds a new IGGServiceCall from the application, game id and secret key
        // held by the DRARIZO shared instance; nothing is cached between calls.
        IGGServiceCall serviceCall = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(),
                DRARIZO.sharedInstance().getSecretKey());

        IGGCGIServiceLegacyRequest callback = new IGGCGIServiceLegacyRequest();
        serviceCall.call(builder.build(), callback);
    }

    /**
     * 第三方平台授权账号登陆
     */
    public void loginWithThirdPartyAccount(IGGThirdPartyAuthorizationProfile profile, final IGGLoginListener listener) {

        // Every third-party request in this class sends the same two parameters: the platform
        // name, and the profile's toString form as platform_token. The server receives whatever
        // toString returns.
        HashMap<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("type", profile.getPlatform());
        parameterMap.put("platform_token", profile.toString());

        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS,
                        "/client/access_token/platform"))
                .heads(null)
                .parameters(parameterMap)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException exception, String rawResponse) {
                        Log.i(TAG, "(access_token/platform)rawResponse:" + rawResponse);

                        if (listener == null) {
                            Log.w(TAG, "unset IGGLoginListener!");
                            return;
                        }

                        if (exception.isOccurred()){
                            // Result handling matches loginAsGuest, using "110401" for request
                            // failures, "110404" for a non-zero server code and "110405" for a
                            // reply that cannot be parsed.
                            listener.onLoginFinished(IGGException.createException(exception, IGGErrorCodeMaps.THIRD_PARTY_ACCOUNT_LOGIN_CODE_MAP, "110401"), null);
                            return;
                        }

                        try{
                            JSONObject rawJson = new JSONObject(rawResponse);
                            int errorCode = rawJson.getJSONObject("error").getInt("code");
                            if (0 == errorCode) {
                                IGGSession.currentSession = parseSession(rawJson);
                                listener.onLoginFinished(IGGException.noneException(), IGGSession.currentSession);
                            }
                            else{
                                listener.onLoginFinished(IGGException.exception("110404", "20").underlyingException(IGGException.exception(""+errorCode)), null);
                            }
                        }
                        catch(JSONException jsonException){
                            jsonException.printStackTrace();
                            listener.onLoginFinished(IGGException.exception("110405", "10").underlyingException(IGGException.exception("5001")), null);
                        }
                    }
                });

        IGGServiceCall serviceCall = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(),
                DRARIZO.sharedInstance().getSecretKey());

        IGGCGIServiceLegacyRequest callback = new IGGCGIServiceLegacyRequest();
        serviceCall.call(builder.build(), callback);
    }

    /**
     * 手机号登陆
     */
    private void loginWithMobilePhoneNumber(String mobilePhoneNumber, String verifyCode, IGGLoginListener listener){

        // Makes a new handler on each call and passes the listener through unchanged, so the
        // result comes from MobilePhoneNumberAuthentication.
        MobilePhoneNumberAuthentication mobileHandler = new MobilePhoneNumberAuthentication();
        mobileHandler.loginWithPhoneNumber(mobilePhoneNumber, verifyCode, listener);
    }

    /**
     * 创建并登陆-手机号
     */
    private void createAndLoginWithMobilePhoneNumber(String mobilePhoneNumber, String verifyCode, IGGLoginListener listener){

        // Delegates the same way as loginWithMobilePhoneNumber, but calls
        // loginMemberWithPhoneNumber.
        MobilePhoneNumberAuthentication mobileHandler = new MobilePhoneNumberAuthentication();
        mobileHandler.loginMemberWithPhoneNumber(mobilePhoneNumber, verifyCode, listener);
    }

    /**
     * 使用Email登录
     * @param email 登录用的email
     * @param password Email的设置密码
     */
    public void loginWithEmail(String email, String password, IGGLoginListener listener) {
        // Email login runs entirely inside IGGAccountEmailAuthentication, which is created with
        // the application from DRARIZO.
        IGGAccountEmailAuthentication emailHandler = new IGGAccountEmailAuthentication(DRARIZO.sharedInstance().getApplication());
        emailHandler.loginWithEmail(email, password, listener);
    }

    /**
     * 创建并登陆-新建会员
     */
    public void createAndLoginWithDevice(final IGGLoginListener listener) {
        // start calls this when the device is not bound. It posts to /client/member/guest and
        // handles the reply like loginAsGuest, using codes 110901, 110904 and 110905.
        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS,
                        "/client/member/guest"))
                .heads(null)
                .parameters(null)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException exception, String rawResponse) {
                        Log.i(TAG, "(member/guest)rawResponse:" + rawResponse);

                        if (listener == null) {
                            Log.w(TAG, "unset IGGLoginListener!");
                            return;
                        }

                        if (exception.isOccurred()){
                            listener.onLoginFinished(IGGException.createException(exception, IGGErrorCodeMaps.CREATE_AND_LOGIN_WITH_DEVICE_CODE_MAP, "110901"), null);
                            return;
                        }

                        try{
                            JSONObject rawJson = new JSONObject(rawResponse);
                            int errorCode = rawJson.getJSONObject("error").getInt("code");
                            if (0 == errorCode) {
                                // As in the other login paths, a newly created member becomes the
                                // current session at once, with no separate login request.
                                IGGSession.currentSession = parseSession(rawJson);
                                listener.onLoginFinished(IGGException.noneException(), IGGSession.currentSession);
                            }
                            else{
                                listener.onLoginFinished(IGGException.exception("110904", "20").underlyingException(IGGException.exception(""+errorCode)), null);
                            }
                        }
                        catch(JSONException jsonException){
                            jsonException.printStackTrace();
                            listener.onLoginFinished(IGGException.exception("110905", "10").underlyingException(IGGException.exception("5001")), null);
                        }
                    }
                });

        IGGServiceCall serviceCall = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(),
                DRARIZO.sharedInstance().getSecretKey());

        IGGCGIServiceLegacyRequest callback = new IGGCGIServiceLegacyRequest();
        serviceCall.call(builder.build(), callback);
    }



    /**
     * 创建并登陆-游戏账号关联第三方授权账号
     */
    public void createAndLoginWithThirdPartyAuthorization(IGGThirdPartyAuthorizationProfile thirdPartyAuthorizationProfile, final IGGLoginListener listener) {
        // Creates a member linked to the third-party account and logs it in. The profile is sent
        // the same way as in loginWithThirdPartyAccount.
        HashMap<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("type", thirdPartyAuthorizationProfile.getPlatform());
        parameterMap.put("platform_token", thirdPartyAuthorizationProfile.toString());

        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS,
                        "/client/member/platform"))
                .heads(null)
                .parameters(parameterMap)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException exception, String rawResponse) {
                        Log.i(TAG, "(member/platform)rawResponse:" + rawResponse);

                        if (listener == null) {
                            Log.w(TAG, "unset IGGLoginListener!");
                            return;
                        }

                        // This method uses codes 111201, 111204 and 111205; request failures are
                        // mapped through CREATE_AND_LOGIN_WITH_THIRDPARTY_CODE_MAP.
                        if (exception.isOccurred()){
                            listener.onLoginFinished(IGGException.createException(exception, IGGErrorCodeMaps.CREATE_AND_LOGIN_WITH_THIRDPARTY_CODE_MAP, "111201"), null);
                            return;
                        }

                        try{
                            JSONObject rawJson = new JSONObject(rawResponse);
                            int errorCode = rawJson.getJSONObject("error").getInt("code");
                            if (0 == errorCode) {
                                IGGSession.currentSession = parseSession(rawJson);
                                listener.onLoginFinished(IGGException.noneException(), IGGSession.currentSession);
                            }
                            else{
                                listener.onLoginFinished(IGGException.exception("111204", "20").underlyingException(IGGException.exception(""+errorCode)), null);
                            }
                        }
                        catch(JSONException jsonException){
                            jsonException.printStackTrace();
                            listener.onLoginFinished(IGGException.exception("111205", "10").underlyingException(IGGException.exception("5001")), null);
                        }
                    }
                });

        IGGServiceCall serviceCall = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(),
                DRARIZO.sharedInstance().getSecretKey());

        IGGCGIServiceLegacyRequest callback = new IGGCGIServiceLegacyRequest();
        serviceCall.call(builder.build(), callback);
    }

    /**
     * 创建并登陆-Email
     */
    public void createAndLoginWithEmail(String verifiedEmail, String verifiedPassword, IGGLoginListener listener) {

        // Delegates with the listener passed through; this method makes no checks on the email or
        // password.
        IGGAccountEmailAuthentication iggEmailHandler = new IGGAccountEmailAuthentication(DRARIZO.sharedInstance().getApplication());
        iggEmailHandler.createAndLoginWithEmail(verifiedEmail, verifiedPassword, listener);
    }

    /**
     * 创建并登陆-新建Email并关联账号
     */
    public void createAndLoginWithNewEmail(String email, String password, String verificationCode, IGGLoginListener listener) {

        // Works like createAndLoginWithEmail but also passes on the verification code.
        IGGAccountEmailAuthentication iggEmailHandler = new IGGAccountEmailAuthentication(DRARIZO.sharedInstance().getApplication());
        iggEmailHandler.createAndLoginWithNewEmail(email, password, verificationCode, listener);
    }

    /**
     * Reads data.iggid and data.access_token, plus type, lifecycle and key from token_info. A
     * missing key throws JSONException before the user profile is touched, because the profile is
     * cleared only after all of these reads succeed.
     */
    private IGGSession parseSession(JSONObject rawJson) throws JSONException {
        JSONObject dataJsonData = rawJson.getJSONObject("data");
        String userId = dataJsonData.getString("iggid");
        String accessToken = dataJsonData.getString("access_token");
        JSONObject tokenInfoJson = dataJsonData.getJSONObject("token_info");
        String loginTypeName = tokenInfoJson.getString("type");
        // lifecycle is in seconds. The int 1000 times the long from getLong gives a long, so the
        // product does not overflow. Example: lifecycle 3600 gives now plus 3,600,000 ms, passed
        // on as a decimal string of epoch milliseconds.
        long expiresAt = System.currentTimeMillis() + 1000 * tokenInfoJson.getLong("lifecycle");
        String key = tokenInfoJson.getString("key");

        // 清空用户资料中的IGGID与绑定信息
        IGGAccountManagementGuideline.sharedInstance().getUserProfile().setIGGID(null);
        // Clearing both the IGGID and the binding profiles means no IGGID or binding data from an
        // earlier account stays on the profile of the new session.
        IGGAccountManagementGuideline.sharedInstance().getUserProfile().setBindingProfiles(null);

        // The login type is looked up from the server's type name. The access token, the expiry
        // string and the key all come from the reply.
        return IGGSession.quickCreate(DRARIZOConstant.IGGLoginType.getInstanceFromTypeName(loginTypeName), userId, accessToken, true, ""+expiresAt, null, key);
    }


    /**
     * 请求设备绑定情况
     */
    public void checkDeviceHasBind(final IGGCheckAccountBindStateListener listener) {

        // Sends a GET to /client/binding/guest with no parameters and reports through
        // IGGCheckAccountBindStateListener instead of IGGLoginListener.
        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS,
                        "/client/binding/guest"))
                .heads(null)
                .parameters(null)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException exception, String rawResponse) {
                        Log.i(TAG, "(binding/guest)rawResponse:" + rawResponse);

                        // When listener is null, the reply is only logged.
                        if (listener == null) {
                            Log.w(TAG, "unset IGGCheckAccountBindStateListener!");
                            return;
                        }

                        if (exception.isOccurred()){
                            // Each failure path passes a null userId and false for both flags, so
                            // callers must check the exception before relying on hasBind.
                            listener.onComplete(IGGException.createException(exception, IGGErrorCodeMaps.CHECK_DEVICE_BIND_STATE_CODE_MAP, "110601"), null, false, false);
                            return;
                        }

                        try{
                            JSONObject rawJson = new JSONObject(rawResponse);
                            int errorCode = rawJson.getJSONObject("error").getInt("code");
                            if (0 == errorCode) {
                                // iggid is read as a long and then turned into text. iggid 0
                                // reaches the listener as "0" with hasBind false; 12345 reaches it
                                // as "12345" with hasBind true.
                                long userId = rawJson.getJSONObject("data").getLong("iggid");
                                listener.onComplete(IGGException.noneException(), ""+userId, userId != 0, false);
                            }
                            else{
                                listener.onComplete(IGGException.exception("110604", "20").underlyingException(IGGException.exception(""+errorCode)), null, false, false);
                            }
                        }
                        catch(JSONException jsonException){
                            jsonException.printStackTrace();
                            listener.onComplete(IGGException.exception("110605", "10").underlyingException(IGGException.exception("5001")), null, false, false);
                        }
                    }
                });

        IGGServiceCall serviceCall = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(),
                DRARIZO.sharedInstance().getSecretKey());

        IGGCGIServiceLegacyRequest callback = new IGGCGIServiceLegacyRequest();
        serviceCall.call(builder.build(), callback);
    }

    /**
     * 请求第三方平台账号绑定情况
     */
    public void checkThirdPartyAccountHasBind(IGGThirdPartyAuthorizationProfile profile, final IGGCheckAccountBindStateListener listener) {

        // Sends the same parameters as the third-party login, but as a GET to
        // /client/binding/platform.
        HashMap<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("type", profile.getPlatform());
        parameterMap.put("platform_token", profile.toString());

        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS,
                        "/client/binding/platform"))
                .heads(null)
                .parameters(parameterMap)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException exception, String rawResponse) {
                        Log.i(TAG, "(binding/platform)rawResponse:" + rawResponse);

                        if (listener == null) {
                            Log.w(TAG, "unset IGGCheckAccountBindStateListener!");
                            return;
                        }

                        if (exception.isOccurred()){
                            // This method uses codes 110501, 110504 and 110505. The userId and the
                            // flags are handled as in checkDeviceHasBind.
                            listener.onComplete(IGGException.createException(exception, IGGErrorCodeMaps.CHECK_THIRDPARTY_ACCOUNT_BIND_STATE_CODE_MAP, "110501"), null, false, false);
                            return;
                        }

                        try{
                            JSONObject rawJson = new JSONObject(rawResponse);
                            int errorCode = rawJson.getJSONObject("error").getInt("code");
                            if (0 == errorCode) {
                                long userId = rawJson.getJSONObject("data").getLong("iggid");
                                listener.onComplete(IGGException.noneException(), ""+userId, userId != 0, false);
                            }
                            else{
                                listener.onComplete(IGGException.exception("110504", "20").underlyingException(IGGException.exception(""+errorCode)), null, false, false);
                            }
                        }
                        catch(JSONException jsonException){
                            jsonException.printStackTrace();
                            listener.onComplete(IGGException.exception("110505", "10").underlyingException(IGGException.exception("5001")), null, false, false);
                        }
                    }
                });

        IGGServiceCall serviceCall = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(),
                DRARIZO.sharedInstance().getSecretKey());

        IGGCGIServiceLegacyRequest callback = new IGGCGIServiceLegacyRequest();
        serviceCall.call(builder.build(), callback);
    }

    /**
     * 请求Email绑定情况
     */
    public void checkEmailHasBind(String email, final IGGCheckAccountBindStateListener listener) {
        // Reports through the same listener type as the device and third-party checks, but the
        // reply is handled inside IGGAccountEmailAuthentication.
        IGGAccountEmailAuthentication iggEmailHandler = new IGGAccountEmailAuthentication(DRARIZO.sharedInstance().getApplication());
        iggEmailHandler.checkEmailHasBind(email, listener);
    }

    /**
     * 请求手机号绑定情况
     */
    private void checkMobilePhoneNumberHasBind(String mobilePhoneNumber, final IGGCheckAccountBindStateListener listener){

        // Delegates to checkPhoneBinding with the listener unchanged.
        MobilePhoneNumberAuthentication mobileHandler = new MobilePhoneNumberAuthentication();
        mobileHandler.checkPhoneBinding(mobilePhoneNumber, listener);
    }

    /**
     * 检测是否允许更换手机号
     */
    private void checkAllowChangeMobilePhoneNumber(final IGGCheckAllowChangeMobilePhoneNumberListener listener){

        // The listener type is declared in this class, but MobilePhoneNumberAuthentication fills
        // in its values.
        MobilePhoneNumberAuthentication mobileHandler = new MobilePhoneNumberAuthentication();
        mobileHandler.checkAllowChangeMobilePhoneNumber(listener);
    }

}
