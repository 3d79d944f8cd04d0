package com.syvitia.android;

import a.a.a.b.a.CallbackHandler;
import a.a.b.StatsTracker;
import a.a.b.a.PrefsHelper;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvitia.android.core.control.MainTaskExecutor;
import com.syvitia.android.core.control.Runner;
import com.syvitia.android.core.control.UIThread;
import com.syvitia.android.core.model.BaseModel;
import com.syvitia.android.core.model.FromBrowserMessage;
import com.syvitia.android.core.model.LoginModel;
import com.syvitia.android.core.model.MessageEvent;
import com.syvitia.android.core.model.NewMessageModel;
import com.syvitia.android.core.model.NoticeModel;
import com.syvitia.android.core.model.TokenModel;
import com.syvitia.android.core.model.WeGamersSDKParams;
import com.syvitia.android.core.model.WhiteUrlList;
import com.syvitia.android.core.net.ApiCallBack;
import com.syvitia.android.core.net.UseCaseRepository;
import com.syvitia.android.core.net.WgSubscriber;
import com.syvitia.android.util.LanguageUtil;
import com.syvitia.android.util.SharedPreferencesUtils;
import com.syvitia.android.util.WeGamersUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class HttpCore {
    private Runner runner;
    private Context mContext;
    private UseCaseRepository useCaseRepository;
    static public final String HTTP_URL_QA = "http://10.0.2.56:9191";
    static public final String HTTP_URL_DEV = "http://10.0.2.128:9191";
    public static final String HTTP_URL_OUT = "https://api.community.wegamers.com";

    private String mWebUrl;//服务器地址

    private static final String TAG = "HttpCore";
    private static volatile HttpCore instance;

    private ArrayList<String> whiteURlList;

    /**
     * Any server value other than DEV or QA uses the public address.
     */
    private String getHttpUrl(WegamersSDK.NET_SERVER server) {
        if (server.ordinal() == WegamersSDK.NET_SERVER.NET_SERVER_DEV.ordinal()) {
            return HTTP_URL_DEV;
        } else if (server.ordinal() == WegamersSDK.NET_SERVER.NET_SERVER_QA.ordinal()) {
            return HTTP_URL_QA;
        } else {
            return HTTP_URL_OUT;
        }
    }

    /**
     * Throws when init has not been called.
     */
    private UseCaseRepository getUseCaseRepository() throws NoInitException {
        if (useCaseRepository == null) {
            throw new NoInitException("no init");
        }
        return useCaseRepository;
    }


    ///////////////////////////////////////////////////////////////////////////
    // 初始化
    ///////////////////////////////////////////////////////////////////////////
    public void init(Context context, WegamersSDK.NET_SERVER environment, String httpUrl) {

        mWebUrl = getHttpUrl(environment);
        //指定了地址则覆盖默认环境地址
        if (!TextUtils.isEmpty(httpUrl)) {
            mWebUrl = httpUrl;
        }

        mContext = WeGamersUtil.getAppContext(context);

        useCaseRepository = new UseCaseRepository(mContext, mWebUrl);

        // Main Thread,线程池
        MainTaskExecutor mainTaskExecutor = new MainTaskExecutor();
        UIThread uiThread = new UIThread();
        runner = new Runner(mainTaskExecutor, uiThread);

    }

    public void loadWhiteUrlList() {
        if (runner == null) return;
        // A missing timestamp reads as 0, so the first call always requests.
        long time = PrefsHelper.getLong(mContext, "whiteurl_request_time", 0L);
        long sinceLastRequest = System.currentTimeMillis() - time;
        //一天内只请求一次
        if (sinceLastRequest < DateUtils.DAY_IN_MILLIS) return;

        try {
            runner.execute(
                    getUseCaseRepository().getWhiteUrlList(),
                    new WgSubscriber<>(new ApiCallBack<List<WhiteUrlList>>(new CallbackHandler()) {
                        @Override
                        public void onResult(int code, String msg, List<WhiteUrlList> whiteUrlList) {

                            if (code != 1) {
                                return;
                            }
                            if (whiteUrlList != null) {
                                PrefsHelper.setString(mContext, "whiteurl_list", new Gson().toJson(whiteUrlList));
                            }

                            // Stamped only on success, so a failed request is retried on the next
                            // call. A null list with code 1 still counts as fetched.
                            PrefsHelper.setLong(mContext, "whiteurl_request_time", System.currentTimeMillis());

                        }
                    }));
        } catch (HttpCore.NoInitException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the in-memory URL list from the JSON cached by loadWhiteUrlList. It leaves the field
     * null when nothing was ever fetched.
     */
    private void initWhiteURLs() {
        if (whiteURlList == null) {
            String whiteListJson = PrefsHelper.getString(mContext, "whiteurl_list");
            if (!TextUtils.isEmpty(whiteListJson)) {
                List<WhiteUrlList> whites = new Gson().fromJson(whiteListJson, new TypeToken<List<WhiteUrlList>>() {
                }.getType());
                if (whites != null) {
                    whiteURlList = new ArrayList<>();
                    for (WhiteUrlList u : whites) {
                        whiteURlList.add(u.url);
                    }
                }
            }
            // An empty list means the list was fetched but none was saved, which still rejects
            // every URL. Once the field is set it is never reloaded here, so a list saved later by
            // loadWhiteUrlList is not seen by this instance.
            if (whiteURlList == null) {
                //已经请求过但没有缓存的白名单
                long time = PrefsHelper.getLong(mContext, "whiteurl_request_time", 0L);
                if (time != 0) {
                    whiteURlList = new ArrayList<>();
                }

            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 用户信息
    ///////////////////////////////////////////////////////////////////////////
    public synchronized LoginModel getLoginModel() {
        // Returns null when no login is stored. Each call parses a new object, so changes must be
        // written back with saveLoginData.
        String json = SharedPreferencesUtils.getStringPreference(mContext, "key_login_json", null);
        if (!TextUtils.isEmpty(json)) {
            return new Gson().fromJson(json, LoginModel.class);
        }
        return null;
    }

    public static LoginModel getLoginModel(Context context) {
        String json = SharedPreferencesUtils.getStringPreference(context, "key_login_json", null);
        if (!TextUtils.isEmpty(json)) {
            return new Gson().fromJson(json, LoginModel.class);
        }
        return null;
    }

    public void saveLoginData(LoginModel loginModel) {
        if (loginModel == null) {
            return;
        }
        // A null model is ignored, so an empty response cannot erase the stored login.
        SharedPreferencesUtils.setEntryPreference(mContext, "key_login_json", new Gson().toJson(loginModel));
    }

    public void saveSnsNewStatus(int status, String uin) {
        // Red-dot flags are stored per uin. Only the value 1 shows a dot.
        SharedPreferencesUtils.setEntryPreference(mContext, "key_sns_redot" + uin, status);
    }

    public void saveGameNewStatus(int status, String uin) {
        SharedPreferencesUtils.setEntryPreference(mContext, "key_game_redot" + uin, status);
    }

    public boolean isSnsNewReddot(String uin) {
        int status = SharedPreferencesUtils.getIntPreference(mContext, "key_sns_redot" + uin, 0);
        return status == 1;
    }

    public boolean isGameNewRedot(String uin) {
        int status = SharedPreferencesUtils.getIntPreference(mContext, "key_game_redot" + uin, 0);
        return status == 1;
    }

    public void removeLoginData() {
        SharedPreferencesUtils.remove(mContext, "key_login_json");
    }


    ///////////////////////////////////////////////////////////////////////////
    // login
    ///////////////////////////////////////////////////////////////////////////
    public int login(final WeGamersSDKParams sdkParams, final ApiCallBack<LoginModel> callBack) {
        try {
            if (runner == null) {
                return -1;
            }
            if (sdkParams == null) {
                return -1;
            }

            String gameAccountId = sdkParams.getGameAccountId();
            String sdkId = sdkParams.getSdkId();
            String token = sdkParams.getSessionkey();//渠道登录返回的token，
            String deviceID = WeGamersUtil.getDeviceID(mContext);

            //sing=md5(MD5(MD5(accountId+sdkId)+token)+ deviceid)
            String sign = WeGamersUtil.getMD5OfString(WeGamersUtil.getMD5OfString(WeGamersUtil.getMD5OfString(gameAccountId + sdkId) + token) + deviceID);

            Map<String, Object> params = new HashMap<>();
            params.put("sign", sign);
            params.put("cryptAlgorithm", "1");
            params.put("accountId", gameAccountId);
            params.put("sdkId", sdkId);
            params.put("nickName", sdkParams.getNickName());
            params.put("lang", LanguageUtil.getShowLanguage());
            params.put("deviceId", deviceID);
            params.put("appVersion", WegamersSDK.ANDROID_SDK_VERSION);
            params.put("model", WeGamersUtil.getSystemModel());
            params.put("model2", WeGamersUtil.getDeviceBrand());
            WeGamersUtil.P2PNetInfo p2PNetInfo = WeGamersUtil.getNetWorkTypeIP(mContext);
            // The IP is sent only when network info is available.
            if (p2PNetInfo != null) {
                params.put("ip", p2PNetInfo.strIP);
            }
            params.put("platform", 0);

            //调用登录接口
            runner.execute(getUseCaseRepository().getLogin(params), new WgSubscriber<LoginModel>(callBack) {
                @Override
                public void onNext(BaseModel<LoginModel> objectBaseModel) {
                    if (objectBaseModel != null && objectBaseModel.getObj() != null) {
                        if (objectBaseModel.getCode() == 1) {

                            LoginModel loginModel = objectBaseModel.getObj();
                            // The previous login must be read before saving the new one. Its
                            // absence marks a first login, which triggers FromBrowserMessage(1).
                            LoginModel tmpModel = getLoginModel();
                            //保存登陆信息
                            saveLoginData(loginModel);

                            if (tmpModel == null) {
                                EventBus.getDefault().post(new FromBrowserMessage(1));
                            }
                            //上报统计
                            StatsTracker.getInstance().setUin(objectBaseModel.getObj().uin);
                            // Records the version that logged in, so checkTokenTimeout stops
                            // forcing a re-login.
                            SharedPreferencesUtils.setEntryPreference(mContext, "key_history_version", WegamersSDK.ANDROID_SDK_VERSION);
                        }
                    }

                    // Called for every response, including failures, so callBack always hears
                    // back. Saving happens first, so callBack sees the stored data.
                    super.onNext(objectBaseModel);
                }
            });

        } catch (NoInitException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    public void checkNewMessage(WeGamersSDKParams weGamersSDKParams, final ApiCallBack<NewMessageModel> callBack) {
        try {
            if (runner == null) {
                return;
            }

            LoginModel loginModel = getLoginModel();
            // New messages need a stored login, and the call silently does nothing without one.
            if (loginModel == null || weGamersSDKParams == null) {
                return;
            }
            String uin = loginModel.uin;
            String gameId = loginModel.gameId;
            String gameAccountId = weGamersSDKParams.getGameAccountId();
            String sdkId = weGamersSDKParams.getSdkId();

            runner.execute(getUseCaseRepository().checkNewMessage(uin, gameId, gameAccountId, sdkId), new WgSubscriber<NewMessageModel>(callBack));

        } catch (NoInitException e) {
            e.printStackTrace();
        }

    }

    public void checkNewNoticeMessage(WeGamersSDKParams weGamersSDKParams, final ApiCallBack<NoticeModel> callBack) {
        try {
            if (runner == null) {
                return;
            }
            if (weGamersSDKParams == null) {
                return;
            }
            // Notices can be checked while logged out. uin and gameId are then sent as empty
            // strings.
            String gameId = "";
            String sdkId = weGamersSDKParams.getSdkId();
            LoginModel loginModel = getLoginModel();
            String uin = "";

            if (loginModel != null) {
                gameId = loginModel.gameId;
                uin = loginModel.uin;
            }

            runner.execute(getUseCaseRepository().checkNewNoticeMessage(uin, gameId, sdkId, LanguageUtil.getShowLanguage(), WeGamersUtil.getDeviceID(mContext)), new WgSubscriber<NoticeModel>(callBack));

        } catch (NoInitException e) {
            e.printStackTrace();
        }

    }

    /**
     * 检查token，超时或校验失败则重新登陆
     */
    public void checkToken(final WeGamersSDKParams sdkParams, final ApiCallBack<LoginModel> callBack) {
        // A local timeout goes straight to login. Otherwise the server check decides. On success,
        // only config and headImgUrl are refreshed on the stored login, and the rest is kept.
        if (checkTokenTimeout(new ApiCallBack<TokenModel>(new CallbackHandler()) {
            @Override
            public void onResult(int code, String msg, TokenModel tokenModel) {
                // The stored login is read again here because it may have been removed while the
                // request was running.
                if (code != 1 || getLoginModel() == null) {
                    login(sdkParams, callBack);
                } else {
                    LoginModel loginModel = getLoginModel();
                    loginModel.config = tokenModel.config;
                    loginModel.headImgUrl = tokenModel.headImg;
                    saveLoginData(loginModel);
                    callBack.onResult(1, "success", loginModel);
                }
            }
        })) {
            login(sdkParams, callBack);
        }
    }

    /**
     * 检查token是否超时
     */
    public boolean checkTokenTimeout(final ApiCallBack<TokenModel> callBack) {

        try {

            // A missing value reads as 1. login stores the current SDK version, so after an
            // upgrade the first check forces a new login.
            int lastVersion = SharedPreferencesUtils.getIntPreference(mContext, "key_history_version", 1);
            //上次登陆的版本低于当前版本，需要重新登陆
            if (lastVersion < WegamersSDK.ANDROID_SDK_VERSION) {
                return true;
            }
            LoginModel loginModel = getLoginModel();
            if (loginModel == null) {
                return true;
            }

            //如果当前时间大于过期时间
            //加多一天的澄清时间
            if (System.currentTimeMillis() > (loginModel.expireAt - DateUtils.DAY_IN_MILLIS)) {
                return true;
            }

            if (runner == null) {
                return true;
            }
            String oldToken = loginModel.accessToken;

            runner.execute(getUseCaseRepository().checkToken(oldToken), new WgSubscriber<TokenModel>(callBack));

        } catch (NoInitException e) {
            e.printStackTrace();
        }
        return false;

    }

    public boolean checkWhiteURl(String ref) {
        //这里需要判断当前地址在不在白名单类表里面
        initWhiteURLs();
        // An empty ref counts as allowed. The cached list is still loaded first.
        if (TextUtils.isEmpty(ref)) return true;
        // Only the part before the first "?" is checked, so query strings never affect the match.
        String[] urls = ref.split("\\?");
        if (urls == null) return true;
        String firstUrl = urls[0];
        // no list yet: nothing is on it
        if (whiteURlList == null) return false;

        // an entry names a host (its subdomains too), with a port or a path where it gives them
        Uri uri = Uri.parse(firstUrl.toLowerCase());
        String host = uri.getHost();
        // Relative or opaque refs have no host and are rejected.
        if (host == null) return false;
        for (String white : whiteURlList) {
            Uri site = Uri.parse("http://" + white.toLowerCase());
            if (site.getHost() != null && (host.equals(site.getHost()) || host.endsWith("." + site.getHost()))
                    && (site.getPort() < 0 || site.getPort() == uri.getPort())
                    && uri.getPath().startsWith(site.getPath())) {
                return true;
            }
        }
        return false;

    }

    public Context getAppContext() {
        return mContext;
    }

    /**
     * Clears both flags for uin and tells listeners that neither dot is shown.
     */
    public void removeReddotData(String uin) {
        saveSnsNewStatus(0, uin);
        saveGameNewStatus(0, uin);

        MessageEvent messageEvent = new MessageEvent();
        messageEvent.isHasGameNewMsg = false;
        messageEvent.isHasSnsNewMsg = false;

        EventBus.getDefault().post(messageEvent);
    }

    class NoInitException extends Exception {
        public NoInitException(String message) {
            super(message);
        }
    }

}
