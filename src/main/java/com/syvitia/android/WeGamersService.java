/*
 * Background Android service that keeps SDK parameters and login state in step with the host app,
 * polls a server for new-message status, and reports results to each IRemoteCallback in callbacks
 * and on the EventBus. onStartCommand hands each intent action to threadExecutor, and dealAction
 * routes it to init, a message check, a notice check or clearing the red dot. init stores the new
 * params, clears stale login data, rebuilds HttpCore and starts a PollingTask whose interval comes
 * from the login config. Each poll calls checkNewMessage, which may restart polling with a new
 * interval. mSdkParams and mHttpCore are lazily built and shared by all these paths.
 */
package com.syvitia.android;

import a.a.a.b.a.CallbackHandler;
import a.a.b.StatsTracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.syvitia.android.client.aidl.IRemoteCallback;
import com.syvitia.android.core.control.MainTaskExecutor;
import com.syvitia.android.core.control.baseInterface.ThreadExecutor;
import com.syvitia.android.core.model.ConfigModel;
import com.syvitia.android.core.model.FromBrowserMessage;
import com.syvitia.android.core.model.LoginModel;
import com.syvitia.android.core.model.MessageEvent;
import com.syvitia.android.core.model.NewMessageModel;
import com.syvitia.android.core.model.NoticeModel;
import com.syvitia.android.core.model.WeGamersSDKParams;
import com.syvitia.android.core.net.ApiCallBack;
import com.syvitia.android.service.ServiceCompat;
import com.syvitia.android.util.LanguageUtil;
import com.syvitia.android.util.MLog;
import com.syvitia.android.util.PollingTask;
import com.syvitia.android.util.SharedPreferencesUtils;
import com.syvitia.android.util.TypeUtil;
import com.syvitia.android.util.WeGamersUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeGamersService extends ServiceCompat {
    /**
     * Intent actions handled by dealAction; ACTION_START_WEB is not one of the cases there, so
     * such an intent does nothing.
     */
    public static final String ACTION_INIT = "action_init";
    public static final String ACTION_START_WEB = "action_start_web";
    public static final String ACTION_CHECK = "action_message_check";
    public static final String ACTION_CHECK_NOTICE = "action_check_notice";
    public static final String ACTION_REMOVE_RED = "action_remove_red";
    public static final String EXTRA_PARAMS_JSON = "params_json";
    /**
     * Crash report endpoints, one per server type, picked by getCrashurl.
     */
    public static final String CRASHURL_DEV = "http://10.0.2.128:8022/submitText";
    public static final String CRASHURL_QA = "http://10.0.2.128:8021/submitText";
    public static final String CRASHURL_OUT = "http://crash.example:86/submitText";
    /**
     * Current params, from the last init intent or loaded lazily from the "key_params_json"
     * preference.
     */
    private WeGamersSDKParams mSdkParams;
    private PollingTask mPushPollingTask = new PollingTask();
    /**
     * Cached client, set to null in init so the next getHttpCore builds it with the new params'
     * server type and URL.
     */
    private HttpCore mHttpCore;
    /**
     * Created on the first checkNewMessage and handed to each ApiCallBack.
     */
    private CallbackHandler recycler;
    private ThreadExecutor threadExecutor = new MainTaskExecutor(1);

    @Override
    public void onCreate() {
        super.onCreate();
        // EventBus throws if the same subscriber is registered twice, so registration is checked
        // first.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A null intent has no action to run, so it returns without work; START_NOT_STICKY also
        // applies to the normal path below.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        final String action = intent.getAction();
        MLog.d("WeGamersService onStartCommand action " + action);
        // onDestroy sets the executor to null, so it is rebuilt here if the service gets another
        // command.
        if (threadExecutor == null) {
            threadExecutor = new MainTaskExecutor(1);
        }
        // The action runs on the executor rather than inside onStartCommand, which returns at
        // once.
        threadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                dealAction(intent,action);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MLog.e("WeGamersService onDestroy");
        // Drops the executor, stops any running poll and unregisters, undoing onCreate and
        // startMessageCheck.
        if (threadExecutor != null) {
            threadExecutor = null;
        }
        if (mPushPollingTask != null) {
            mPushPollingTask.destroyTask();
        }
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * MAIN thread mode delivers this on the main thread, not through threadExecutor or the
     * synchronized dealAction.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFromBrowserEvent(FromBrowserMessage message) {
        if (message == null) {
            return;
        }
        // 1: restart polling, 2: clear the red dot
        if (message.action == 1) {
            // Uses the cached login model; startMessageCheck does nothing if it or its config is
            // null.
            startMessageCheck(getHttpCore(this).getLoginModel());
        } else if (message.action == 2) {
            removeRedot();
        }

    }

    /**
     * Synchronized so two queued actions never run at once on this service. It returns true only
     * when init found no params; the runnable ignores the result.
     */
    private synchronized boolean dealAction(Intent intent,String action){
        if (ACTION_CHECK.equals(action)) {
            checkNewMessage();
        } else if (ACTION_INIT.equals(action)) {
           if(init(intent)){
               return true;
           }
        } else if (ACTION_CHECK_NOTICE.equals(action)) {
            checkNewNoticeMessage();
        } else if (ACTION_REMOVE_RED.equals(action)) {
            MLog.e("WeGamersService callbacks count " + callbacks.size());
           removeRedot();
        }
        return false;
    }

    /**
     * Never returns null: memory first, then the stored JSON, and a default WeGamersSDKParams if
     * both give nothing.
     */
    private WeGamersSDKParams getSdkParams() {
        if (mSdkParams == null) {
            String jsonStr = SharedPreferencesUtils.getStringPreference(this, "key_params_json", "");
            if (!TextUtils.isEmpty(jsonStr)) {
                mSdkParams = new Gson().fromJson(jsonStr, WeGamersSDKParams.class);
            }
            if (mSdkParams == null) {
                mSdkParams = new WeGamersSDKParams();
            }
        }
        return mSdkParams;
    }

    /**
     * Overwrites mSdkParams only when the intent carries non-empty JSON. Otherwise it returns
     * whatever the field already holds, which is null only if params were never loaded.
     */
    private WeGamersSDKParams initSdkParams(Intent intent) {
        String jsonStr = intent.getStringExtra(EXTRA_PARAMS_JSON);
        if (!TextUtils.isEmpty(jsonStr)) {
            mSdkParams = new Gson().fromJson(jsonStr, WeGamersSDKParams.class);
            MLog.e("WeGamersService init 2");
        }
        MLog.e("WeGamersService init 3");

        return mSdkParams;
    }

    /**
     * Every call replaces the listener and creates a new task, so callers destroy the old task
     * first when the interval changes.
     */
    private void startMessageCheck(LoginModel model) {
        MLog.e("WeGamersSDK", "start Polling");
        if (model == null) {
            return;
        }
        ConfigModel configModel = model.config;
        if (configModel == null) {
            return;
        }

        // Same guard as checkNewMessage, so no poll is scheduled when the SDK is flagged unusable.
        if (WegamersSDK.isNotCanUse) {
            return;
        }
        if (mPushPollingTask == null) {
            mPushPollingTask = new PollingTask();
        }
        mPushPollingTask.setOnTaskListener(new PollingTask.OnTaskListener() {
            @Override
            public void executeTask(PollingTask task) {
                MLog.e("WeGamersSDK", "start check reddot");
                checkNewMessage();
                // Marks this run finished so the PollingTask can schedule the next one.
                task.notifyTaskFinish();
            }
        });
        MLog.e("WeGamersSDK", "Polling time " + configModel.nextReqTime);
        // nextReqTime is parsed by TypeUtil.parseInt and used as the poll interval.
        mPushPollingTask.createTask(TypeUtil.parseInt(configModel.nextReqTime))
                .connected();
    }

    private synchronized boolean init(Intent intent) {
        MLog.d("WeGamersService init 1");
        WeGamersSDKParams sdkParams = initSdkParams(intent);  //传过来的参数
        // With no params, only polling restarts from the cached login model; stored params and
        // HttpCore stay unchanged.
        if (sdkParams == null) {
            MLog.d("WeGamersService init Params null");
            LoginModel model = getHttpCore(this).getLoginModel();
            if (model != null) {
                startMessageCheck(model);
            }
            return true;
        }
        // Forces getHttpCore to rebuild from the new mSdkParams rather than the old server
        // settings.
        mHttpCore = null;
        // The stored JSON still holds the previous params here, because the new ones are saved
        // only further down.
        String jsonStr = SharedPreferencesUtils.getStringPreference(this, "key_params_json", "");
        WeGamersSDKParams preParams = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            preParams = new Gson().fromJson(jsonStr, WeGamersSDKParams.class);  //Sharepre 读取
        }
        // Login data is cleared when the previous session key was empty or differs from the new
        // one. The checks below also clear it for a changed non-empty game account id or SDK id.
        if ((preParams != null && TextUtils.isEmpty(preParams.getSessionkey())) ||
                (preParams != null && !preParams.getSessionkey().equals(mSdkParams.getSessionkey()))) { //登录sessionKey变更登出用户
            getHttpCore(this).removeLoginData();
        }
        if (preParams != null && !TextUtils.isEmpty(preParams.getGameAccountId()) && !preParams.getGameAccountId().equals(mSdkParams.getGameAccountId())) {
            getHttpCore(this).removeLoginData();
        }
        if (preParams != null && !TextUtils.isEmpty(preParams.getSdkId()) && !preParams.getSdkId().equals(mSdkParams.getSdkId())) {
            getHttpCore(this).removeLoginData();
        }
        // A change in orientation drops only the stored "key_isLandscape" value and leaves login
        // data as it is.
        if (preParams != null && preParams.isLandscape() != mSdkParams.isLandscape()) {
            SharedPreferencesUtils.remove(this, "key_isLandscape");
        }

        LoginModel model = null;
        try {
            model = getHttpCore(this).getLoginModel();
            // Only for a model whose bindUin parses to 0 or less; for such a model, an empty or
            // changed nickname clears login data. model keeps the value read before that clearing.
            if (model != null && TypeUtil.parseInt(model.bindUin) <= 0 &&
                    (TextUtils.isEmpty(preParams.getNickName()) || !preParams.getNickName().equals(mSdkParams.getNickName()))) {
                //昵称更新
                getHttpCore(this).removeLoginData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Saves the new params so later getSdkParams calls and the next init see them as the
        // previous params.
        if (SharedPreferencesUtils.setEntryPreference(this,
                "key_params_json",
                new Gson().toJson(mSdkParams))) {
            MLog.e("WeGamersSDK init success");
        } else {
            MLog.e("WeGamersSDK init fail");
        }
        MLog.e("WeGamersSDK process " + WeGamersUtil.getCurProcessName(this));

        if (preParams != null) {
            // Gets its server type from the previously stored params, not the new ones.
            StatsTracker.getInstance().init(this, getCrashurl(preParams.getServerType()), LanguageUtil.getShowLanguage(), "android_sdk");
        }
        if (preParams != null) {
            checkLocalNewMessage();
        }
        // Polling starts only when a login model was cached before init.
        if (model != null) {
            startMessageCheck(model);
        }
        getHttpCore(this).loadWhiteUrlList();
        MLog.e("WeGamersService callbacks count " + callbacks.size());

        // Tells each callback that init has finished. A RemoteException from one callback is
        // logged and the loop goes on.
        for (IRemoteCallback callback : callbacks) {
            try {
                callback.onInitComplete();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private void checkNewMessage() {
        if (WegamersSDK.isNotCanUse) {
            MLog.e("WeGamersService android ver < 5.0");
            return;
        }
        if (recycler == null) {
            recycler = new CallbackHandler();
        }
        final HttpCore httpCore = getHttpCore(WeGamersService.this);
        MLog.e("WeGamersService start check reddot");
        // An iCode of 1 counts as success; any other code leaves the state unchanged.
        httpCore.checkNewMessage(getSdkParams(), new ApiCallBack<NewMessageModel>(recycler) {
            @Override
            public void onResult(int iCode, String msg, NewMessageModel model) {
                MLog.e("WeGamersService check iCode = " + iCode);
                if (iCode != 1) {
                    return;
                }
                LoginModel loginModel = httpCore.getLoginModel();
                if (loginModel == null) {
                    return;
                }
                // An empty accountId is accepted. A mismatched one is dropped, so results for
                // another account never reach the listeners.
                if (TextUtils.isEmpty(model.accountId) || getSdkParams().getGameAccountId().equals(model.accountId)) {
                    MessageEvent messageEvent = new MessageEvent();
                    // A status of 1 means new messages; for example gameStatus 1 and sdkStatus 0
                    // give true and false.
                    messageEvent.isHasGameNewMsg = model.gameStatus == 1;
                    messageEvent.isHasSnsNewMsg = model.sdkStatus == 1;
                    MLog.e("WeGamersService isHasGameNewMsg " + messageEvent.isHasGameNewMsg);
                    EventBus.getDefault().post(messageEvent);
                    MLog.e("WeGamersService callbacks count " + callbacks.size());
                    String jsonStr = new Gson().toJson(messageEvent);
                    for (IRemoteCallback callback : callbacks) {
                        try {
                            callback.onNoticeMessage(jsonStr);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    // When the server sends a different interval, the running poll is destroyed
                    // and polling starts again from the login model, which takes the new interval.
                    if (loginModel.config.nextReqTime != model.nextReqTime) {
                        if (mPushPollingTask != null) {
                            mPushPollingTask.destroyTask();
                        }
                        loginModel.config.nextReqTime = model.nextReqTime;
                        startMessageCheck(loginModel);
                    }
                    // Both statuses are stored under the current game account, and the login model
                    // is saved with the new interval, if it changed.
                    httpCore.saveGameNewStatus(model.gameStatus, getSdkParams().getGameAccountId());
                    httpCore.saveSnsNewStatus(model.sdkStatus, getSdkParams().getGameAccountId());
                    httpCore.saveLoginData(loginModel);
                }
            }
        });
    }

    /**
     * Each callback gets an event with isHasGameNewMsg false and other fields at their defaults.
     * Nothing stored is changed and no EventBus event is posted.
     */
    private void removeRedot() {
        for (IRemoteCallback callback : callbacks) {

            try {
                MLog.e("WeGamersService remove redot");
                MessageEvent messageEvent = new MessageEvent();
                messageEvent.isHasGameNewMsg = false;
                callback.onNoticeMessage(new Gson().toJson(messageEvent));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the stored red-dot status for the current account and makes no network call.
     */
    private void checkLocalNewMessage() {
        MessageEvent messageEvent = new MessageEvent();
        messageEvent.isHasGameNewMsg = getHttpCore(this).isGameNewRedot(getSdkParams().getGameAccountId());
        MLog.e("WeGamersService isHasGameNewMsg " + messageEvent.isHasGameNewMsg);
        EventBus.getDefault().post(messageEvent);
        MLog.e("WeGamersService callbacks count " + callbacks.size());
        for (IRemoteCallback callback : callbacks) {

            try {
                callback.onNoticeMessage(new Gson().toJson(messageEvent));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void checkNewNoticeMessage() {
        final HttpCore httpCore = getHttpCore(WeGamersService.this);
        // Passes the recycler field as it stands; it is created only in checkNewMessage.
        httpCore.checkNewNoticeMessage(getSdkParams(), new ApiCallBack<NoticeModel>(recycler) {
            @Override
            public void onResult(int iCode, String msg, NoticeModel model) {
                // A failure code is only logged. Whether anything is sent then depends on the
                // model having content.
                if (iCode != 1) {
                    MLog.e("checkNewNoticeMessage", msg);
                }
                if (model == null || TextUtils.isEmpty(model.content)) {
                    return;
                }
                MessageEvent messageEvent = new MessageEvent();
                messageEvent.noticeMsg = model;
                // The notice is sent with the current stored red-dot status, so callbacks get both
                // in one JSON string.
                messageEvent.isHasGameNewMsg = httpCore.isGameNewRedot(getSdkParams().getGameAccountId());
                MLog.e("WeGamersService callbacks count " + callbacks.size());
                String jsonStr = new Gson().toJson(messageEvent);
                for (IRemoteCallback callback : callbacks) {
                    try {
                        callback.onNoticeMessage(jsonStr);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }


    /**
     * The context is used only on first creation. Later calls return the cached instance until
     * init clears it.
     */
    public HttpCore getHttpCore(Context context) {
        if (mHttpCore != null) {
            return mHttpCore;
        }
        mHttpCore = new HttpCore();
        mHttpCore.init(context, getSdkParams().getServerType(), getSdkParams().getHttpUrl());
        return mHttpCore;
    }


    /**
     * Compares enum ordinals. DEV and QA get their own URL; any other server type gets the default
     * one.
     */
    private String getCrashurl(WegamersSDK.NET_SERVER serverType) {
        if (serverType.ordinal() == WegamersSDK.NET_SERVER.NET_SERVER_DEV.ordinal()) {
            return CRASHURL_DEV;
        } else if (serverType.ordinal() == WegamersSDK.NET_SERVER.NET_SERVER_QA.ordinal()) {
            return CRASHURL_QA;
        } else {
            return CRASHURL_OUT;
        }
    }

    /**
     * Sends the params as JSON in EXTRA_PARAMS_JSON, which initSdkParams reads.
     * FLAG_ACTIVITY_NEW_TASK is set when the context is not an Activity.
     */
    public static void start(Context context, IntentServiceConnection connection, WeGamersSDKParams params, String action) {
        Intent intent = new Intent(context, WeGamersService.class);
        intent.putExtra(EXTRA_PARAMS_JSON, new Gson().toJson(params));
        intent.setAction(action);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startService(context
                , connection
                , intent);

    }

    /**
     * Sends no params, so an ACTION_INIT started this way keeps the params already held in
     * mSdkParams.
     */
    public static void start(Context context, IntentServiceConnection connection, String action) {
        Intent intent = new Intent(context, WeGamersService.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setAction(action);

        startService(context
                , connection
                , intent);
    }

}
