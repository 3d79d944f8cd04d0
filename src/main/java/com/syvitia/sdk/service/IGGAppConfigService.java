/*
 * Loads a named app configuration over HTTP through a three-stage fallback chain and reports the
 * result to one AppConfigListener. load starts the first request, and each stage also arms a 5000
 * ms timer; whichever of timer or response comes first either finishes the load or starts the next
 * stage: static address, then dynamic address, then a URL built without a CDN type. An accepted
 * response is parsed, broadcast through the notification center, serialized to local storage and
 * handed to the listener. When the last stage fails or times out, the last stored config is read
 * back instead. Stages share the timer field and one request-listener field per stage, which a
 * timeout nulls so that late responses are dropped.
 */
package com.syvitia.sdk.service;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.syvitia.sdk.IGGNotification;
import com.syvitia.sdk.IGGNotificationCenter;
import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.bean.IGGAppConfig;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.IGGService;
import com.syvitia.util.AsyncTask;
import com.syvitia.util.Base64;
import com.syvitia.util.IGGBusinessFlowLogger;
import com.syvitia.util.LocalStorage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Service to handle application configuration.
 */
public class IGGAppConfigService extends IGGService {

    private static String TAG = "IGGAppConfigService";
    /**
     * Name under which loaded or restored configs are posted to IGGNotificationCenter.
     */
    public static final String APP_CONFIG_NOTIFICATION_NAME = "app_config_notification";

    private static final String APP_CONFIG_FILE = "app_config_file";

    /**
     * Single key for the Base64 serialized config; each accepted response overwrites the previous
     * value.
     */
    private static final String APP_CONFIG_KEY = "app_config";
    /**
     * Stage ids shared by LoadTimeoutTask and LoadRequestListener: 1 is the static address, 2 the
     * dynamic address and 3 the URL without a CDN type. Each id selects the step that follows its
     * stage.
     */
    private static final int TYPE_DEFAULT = 1;
    private static final int TYPE_CDN = 2;
    private static final int TYPE_SND = 3;

    /**
     * The timer is replaced on each load and fallback step; callers must not assume this field keeps
     * the instance created at construction.
     */
    Timer timer = new Timer();
    /**
     * Opened on the application context when the service is constructed, so DRARIZO's shared
     * instance must already have an application by then.
     */
    private LocalStorage storage =
            new LocalStorage(DRARIZO.sharedInstance().getApplication(), APP_CONFIG_FILE);

    /**
     * Listener from the most recent load call; the final timeout uses it only when sndListener has
     * already been cleared.
     */
    private AppConfigListener listener;

    /**
     * One field per stage, set when that stage starts and nulled by its timeout, so the anonymous
     * request callbacks only log a response that arrives after the chain has moved on.
     */
    LoadRequestListener defaultListener;
    LoadRequestListener cdnListener;
    LoadRequestListener sndListener;

    /**
     * Task of the first-stage request; only load assigns it, and every timeout run cancels it with
     * interruption.
     */
    AsyncTask loadTask;



    /**
     * 加载配置
     *
     * @param name 配置名
     * @param contentFormat 内容格式
     * @param listener Listener that will handle the load request response.
     */
    public void load(String name,
                     final DRARIZOConstant.IGGAppConfigContentFormat contentFormat,
                     final AppConfigListener listener) {

        // Kept for the final-timeout fallback; a later load call replaces it.
        this.listener = listener;

        LoadTimeoutTask task = new LoadTimeoutTask(TYPE_DEFAULT);
        // A 5000 ms timer races the request; whichever fires first moves the chain forward, and a
        // response cancels the timer, so each load needs a fresh one.
        timer.cancel();
        timer = new Timer();
        timer.schedule(task, 5000);


        // Stored in a field rather than captured, so a timeout can null it and make this request's
        // callback ignore the response.
        defaultListener = new LoadRequestListener(TYPE_DEFAULT, name, contentFormat, listener);
        loadTask = super.getRequest(IGGURLHelper.getAppConfigURL(name, contentFormat, DRARIZOConstant.CDNType.STATIC_ADDRESS), // Remote URL
                null, // Params
                5000, // Connection timeout
                new IGGDefaultRequestHeaders(), // Additional headers
                new HeadersRequestListener() {
                    @Override
                    public void onHeadersRequestFinished(IGGException exception, Map<String, List<String>> headers, String body) {
                        // Handle the response from service.
                        // 处理服务端响应的内容
                        if (defaultListener != null) {
                            Log.i(TAG, "defaultRequestListener is not null");
                            defaultListener.onHeadersRequestFinished(exception, headers, body);
                        } else {
                            Log.i(TAG, "defaultRequestListener is null");
                        }
                    }
                });
    }
    /**
     * Second stage, reached from a first-stage failure or timeout: the same request as load, but
     * sent to the dynamic CDN address with the first stage's name, format and listener.
     */
    private void loadDynamic(String name, final DRARIZOConstant.IGGAppConfigContentFormat contentFormat, final AppConfigListener listener) {
        LoadTimeoutTask task = new LoadTimeoutTask(TYPE_CDN);
        // A cancelled Timer cannot schedule again, so each stage needs a fresh one; the previous
        // stage's is released.
        timer.cancel();
        timer = new Timer();
        timer.schedule(task, 5000);
        // Set after the new timer is armed; if that timer fired first it would read this field
        // while it is still the previous value.
        cdnListener = new LoadRequestListener(TYPE_CDN, name, contentFormat, listener);
        getRequest(IGGURLHelper.getAppConfigURL(name, contentFormat, DRARIZOConstant.CDNType.DYNAMIC_ADDRESS),
                null,
                5000,
                new IGGDefaultRequestHeaders(),
                new HeadersRequestListener() {
                    @Override
                    public void onHeadersRequestFinished(IGGException exception, Map<String, List<String>> headers, String body) {
                        Log.i(TAG, "dynamicLoad");
                        // Handle the response from service.
                        if (cdnListener != null) {
                            Log.i(TAG, "cdnRequestListener is not null");
                            cdnListener.onHeadersRequestFinished(exception, headers, body);
                        } else {
                            Log.i(TAG, "cdnRequestListener is null");
                        }

                    }
                });
    }

    /**
     * Runs on the Timer's own thread 5000 ms after a stage starts, unless that stage's response
     * cancels the timer first; type names the stage that timed out.
     */
    private class LoadTimeoutTask extends TimerTask {

        int type;

        public LoadTimeoutTask(int pType) {
            type = pType;
        }

        @Override
        public void run ()
        {
            switch (type) {
                case TYPE_DEFAULT:
                    Log.i(TAG, "LOADDEFAULT");
                    // Reads name, format and listener before nulling defaultListener; after that,
                    // a late first-stage response is only logged.
                    loadDynamic(defaultListener.getName(), defaultListener.getContentFormat(), defaultListener.getListener());
                    defaultListener = null;
                    break;
                case TYPE_CDN:
                    Log.i(TAG, "LOADCDN");
                    // Same hand-off as above, from stage two to stage three.
                    loadSnd(cdnListener.getName(), cdnListener.getContentFormat(), cdnListener.getListener());
                    cdnListener = null;
                    break;
                case TYPE_SND:
                    Log.i(TAG, "LOADSND");
                    // No stage follows, so the last timer is released.
                    timer.cancel();
                    // Captured and cleared together, so a final-stage response arriving later is
                    // dropped and the stored config is delivered from here.
                    final LoadRequestListener requestListener = sndListener;
                    sndListener = null;
                    // The stored config is read on the timer thread; only the listener callback is
                    // moved to the main looper.
                    final IGGAppConfig localConfig = getLocalConfig();
                    // 切换到主线程
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Falls back to the listener from the latest load call when
                            // sndListener was already null.
                            if(requestListener!=null)
                            {
                                notifyListener(requestListener.getListener(), localConfig);
                            }
                            else
                            {
                                notifyListener(listener, localConfig);
                            }
                        }
                    });
                    break;
            }
            // Runs after every case, and it always targets the first-stage task because only load
            // assigns loadTask.
            loadTask.cancel(true);

        }
    }

    /**
     * Last stage; after it, only the stored config remains as a source.
     */
    private void loadSnd(String name, final DRARIZOConstant.IGGAppConfigContentFormat contentFormat, final AppConfigListener listener) {
        LoadTimeoutTask task = new LoadTimeoutTask(TYPE_SND);
        timer.cancel();
        timer = new Timer();
        timer.schedule(task, 5000);

        sndListener = new LoadRequestListener(TYPE_SND, name, contentFormat, listener);
        getRequest(IGGURLHelper.getAppConfigURL(name, contentFormat),
                null,
                5000,
                new IGGDefaultRequestHeaders(),
                new HeadersRequestListener() {
                    @Override
                    public void onHeadersRequestFinished(IGGException exception, Map<String, List<String>> headers, String body) {
                        Log.i(TAG, "sndLoad");
                        // Handle the response from service.
                        if (sndListener != null) {
                            Log.i(TAG, "sndRequestListener is not null");
                            sndListener.onHeadersRequestFinished(exception, headers, body);
                        } else {
                            Log.i(TAG, "sndRequestListener is null");
                        }

                    }
                });
    }
    /**
     * Per-stage response handler that keeps the call's name, format and listener, so the next
     * stage can start with the same arguments.
     */
    private class LoadRequestListener implements HeadersRequestListener
    {
        private AppConfigListener listener;
        private int type;
        private String name;
        private DRARIZOConstant.IGGAppConfigContentFormat contentFormat;
        public LoadRequestListener(int pType, String pName, DRARIZOConstant.IGGAppConfigContentFormat pContentFormat, AppConfigListener pListener)
        {
            type = pType;
            name = pName;
            contentFormat = pContentFormat;
            listener = pListener;
        }
        @Override
        public void onHeadersRequestFinished(IGGException exception, Map<String, List<String>> headers, String body)
        {
            Log.e(TAG, "timer.cancel");
            // Cancelling first stops this stage's pending timeout from also starting the next
            // stage.
            timer.cancel();
            boolean stateResult;
            switch (type) {
                case TYPE_DEFAULT:

                    // A response counts only with no error, a non-empty body and an X-IGG header.
                    // For example, an error-free body without that header still moves on to stage
                    // two.
                    stateResult = exception.isNone() && body != null && !body.equals("")
                            && headers.get("X-IGG") != null;
                    if (stateResult){
                        handleResponse( exception, headers, body, listener);
                    }else{
                        // A failure starts the next stage at once instead of waiting out the
                        // timer.
                        loadDynamic(name, contentFormat, listener);
                    }
                    break;
                case TYPE_CDN:
                    stateResult = exception.isNone() && body != null && !body.equals("")
                            && headers.get("X-IGG") != null;
                    if (stateResult){
                        handleResponse( exception, headers, body, listener);
                    }else{
                        loadSnd(name, contentFormat, listener);
                    }
                    break;
                case TYPE_SND:
                    stateResult = exception.isNone() && body != null && !body.equals("")
                            && headers.get("X-IGG") != null;
                    if (stateResult){
                        handleResponse( exception, headers, body, listener);
                    }else{
                        // On a stage-three failure, the stored config is delivered on whatever
                        // thread invoked this callback, unlike the timeout path, which posts to
                        // the main looper.
                        final IGGAppConfig localConfig = getLocalConfig();
                        notifyListener(listener, localConfig);
                    }
                    break;
            }
        }

        public AppConfigListener getListener() {
            return listener;
        }

        public DRARIZOConstant.IGGAppConfigContentFormat getContentFormat() {
            return contentFormat;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Broadcasts, persists and logs before calling the listener, so observers and storage see the
     * config first; the exception passed on is the accepted one, which reported none.
     */
    private void handleResponse(IGGException exception, Map<String, List<String>> headers, String body, AppConfigListener listener) {
        IGGAppConfig config = IGGAppConfig.create(headers, body);
        postAppConfigNotification(config);
        saveLocalConfig(config);
        logLoadSuccess();
        listener.onAppConfigLoadFinished(exception, config);
    }

    @NonNull
    private void saveLocalConfig(IGGAppConfig config) {
        // 保存成功加载的配置
        try {
            Log.i(TAG, "saveLocalConfig");
            // 先序列化，再转为Base64字符串
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Uses Java serialization, so IGGAppConfig must be Serializable. Any IOException,
            // including NotSerializableException, is only printed and leaves the earlier stored
            // value in place.
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(config);
            // Base64 turns the serialized bytes into text so they fit a string entry.
            String strConfig = new String(Base64.encode(baos.toByteArray()));
            // 持久存储Base64字符串
            storage.writeString(APP_CONFIG_KEY, strConfig);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses saveLocalConfig. A missing or empty value yields null, and the notification is
     * still posted with that null. Any exception, such as bad Base64 or a class mismatch, returns
     * null without posting.
     */
    private IGGAppConfig getLocalConfig(){
        IGGAppConfig config = null;
        try {
            Log.i(TAG, "getLocalConfig");
            // 先读取Base64字符串，再反序列化Base64字符串为数组
            String strConfig = storage.readString(APP_CONFIG_KEY);
            if (strConfig != null && !strConfig.equals("")) {
                byte[] decode = Base64.decode(strConfig.getBytes());
                ByteArrayInputStream bais = new ByteArrayInputStream(decode);
                ObjectInputStream ois = new ObjectInputStream(bais);
                config = (IGGAppConfig) ois.readObject();
            }

            postAppConfigNotification(config);
        } catch (Exception e) {
            return null;
        }
        return config;
    }

    /**
     * Notify the listener according to the status.
     *
     * @param listener
     * @param config
     */
    protected void notifyListener(AppConfigListener listener, IGGAppConfig config) {
        // With no listener, nothing is logged either.
        if (listener == null) return;

        if (config != null) {
            logLoadSuccess();
            listener.onAppConfigLoadFinished(IGGException.noneException(), config);
        } else {
            logLoadFailure();
            // A missing config is reported as an exception built from these fixed codes, together
            // with a null config.
            IGGException exception = IGGExceptionUtils.instantiatedIGGException("100101", "10", 101);
            listener.onAppConfigLoadFinished(exception, null);
        }
    }

    /**
     * Log when the load succeeded.
     */
    private void logLoadSuccess() {
        IGGBusinessFlowLogger.logi("AppConfig", "AppConfig Load Success");
    }

    /**
     * Log when the load failed.
     */
    private void logLoadFailure() {
        IGGBusinessFlowLogger.logw("AppConfig", "AppConfig Load Fail");
    }

    /**
     * Also posts when config is null, so observers must accept a null payload.
     */
    private void postAppConfigNotification(IGGAppConfig config) {
        Log.i(TAG, "postAppConfigNotification:"+config);
        IGGNotification notification = new IGGNotification(APP_CONFIG_NOTIFICATION_NAME, config);
        IGGNotificationCenter.sharedInstance().postNotification(notification);
    }

    /**
     * Interface definition for a callback to be invoked when the response from
     * load API is received.
     *
     */
    public interface AppConfigListener {

        /**
         * Called when the response from load API is received.
         *
         * @param exception Exception.
         * @param config {@link com.syvitia.sdk.bean.IGGAppConfig} object.
         */
        public void onAppConfigLoadFinished(IGGException exception,
                                            IGGAppConfig config);
    }
}
