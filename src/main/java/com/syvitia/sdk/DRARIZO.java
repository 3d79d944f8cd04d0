/*
 * Holds process-wide SDK settings in a lazily created singleton and works out the device identity
 * at startup. Callers set the application, game id, keys and region values, then call initialize.
 * initialize sets up the profile, notification center, URL builder and event hub, then resolves a
 * device id before calling the finish listener. The id comes from storage when a restored session
 * is valid, from a new UUID on detected emulators, or, on a background thread, from the install
 * UUID, a stored id or a freshly built one. Game id changes go to push storage, the event hub and
 * registered observers. Stored ids are JSON, and an older comma-separated key=value form is
 * converted when read.
 */
package com.syvitia.sdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.eventcollection.internal.client.EventHub;
import com.syvitia.sdk.push.IGGGeTuiPushStorageService;
import com.syvitia.sdk.push.IGGNotificationMessageCenter;
import com.syvitia.sdk.service.request.IGGServiceURLBuilderManager;
import com.syvitia.util.EmulatorDetector;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DRARIZO {
    private final static String TAG = "DRARIZO";
    /**
     * Created under the class lock in sharedInstance; the other members take no lock.
     */
    private static DRARIZO instance;
    private String appId;
    /**
     * Notified in registration order by notifyValueChanged. A duplicate registration gets each
     * call once per entry.
     */
    private List<DRARIZOObservior> observers = new ArrayList<DRARIZOObservior>();
    private String gameId;
    private Application application;

    private IGGDeviceIdInfo deviceRegisterId;//设备唯一标示
    private String secretKey;
    private boolean switchHttps;

    /**
     * Copied from secretKey by the first setSecretKey call made while this is still null.
     */
    private String enhancedSecretKey;
    private IGGGameDelegate gameDelegate;

    /**
     * 设置数据中心
     * {@link DRARIZOConstant.IGGIDC}
     */
    private DRARIZOConstant.IGGIDC dataCenter;
    private DRARIZOConstant.IGGIDC regionalCenter;

    /**
     * 未设置时默认为 {@link DRARIZOConstant.IGGFamily#IGG}
     */
    private DRARIZOConstant.IGGFamily family;

    /**
     * Device id strategy.
     */
    private DRARIZOConstant.DeviceIdStrategy deviceIdStrategy;

    private boolean chinaMainland;

    /**
     * The preferences file and boolean key form a one-time flag. A missing entry reads as true, so
     * the first initDeviceIdentity on an install without it clears the session access key once and
     * then stores false.
     */
    private static final String UPDATE_DEVICE_ID_PREFS = "update_device_id.tmp";
    private static final String UPDATE_FLAG_KEY = "20180511";

    private boolean useExternalStorage;

    private static final String DEVICE_ID_KEY = "DEVICE_ID";
    /**
     * 外放透传UMS安全请求接口
     */
    private boolean umsTransportSecurityEnabled = false;

    /**
     * Starts as STANDARD; setGameId can switch it to LEGACY, and nothing here switches it back.
     */
    private DRARIZO() {
        deviceIdStrategy = DRARIZOConstant.DeviceIdStrategy.STANDARD;
    }

    public synchronized static DRARIZO sharedInstance() {
        if (instance == null) {
            instance = new DRARIZO();
        }
        return instance;
    }

    public interface IGGSDKinitFinishListener {
        void finish();
    }

    /**
     * setApplication must come first, because the notification center init and the preferences
     * read in initDeviceIdentity both go through getApplication. Depending on the path, the
     * listener runs on the calling thread, in the emulator detector callback, or on a background
     * thread.
     */
    public void initialize(final IGGSDKinitFinishListener listener) {

        IGGAppProfile.sharedInstance().initialize();

        IGGNotificationMessageCenter.sharedInstance().init(getApplication());
        IGGServiceURLBuilderManager.sharedInstance().init();
        EventHub.Companion.getInstance().init();
        initDeviceIdentity(new IGGSDKinitFinishListener() {
            @Override
            public void finish() {
                listener.finish();
            }
        });
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getGameId() {
        return gameId;
    }

    /**
     * Push storage is updated here only when an application is already set; setApplication replays
     * the game id for the case where it is set later.
     */
    public void setGameId(String gameId) {
        this.gameId = gameId;
        if (application != null) {
            new IGGGeTuiPushStorageService(application).setGameId(this.gameId);
        }
        String LO_GAME_IDS = "1051029902,1051019902,1051039902,1051049902,1051059902,1051069902,1051079902,1051089902,1051099902,1051109902," +
                "1051119902,1051129902,1051139902,1051149902,1051159902,1051169902,1051179902,1051189902,1051199902,1051209902," +
                "1051219902,1051019905,1051029905,1051039905,1051049905,1051059905,1051069905,1051079905,1051089905,1051099905," +
                "1051109905,1051119905,1051129905,1051139905,1051149905,1051159905,1051169905,1051179905,1051189905,1051089911";
        // contains tests for a substring of the joined text, so an exact listed id matches, and so
        // does any shorter piece of one, such as "10510299". The strategy has to be set before
        // initialize, because the emulator callback reads it.
        if (LO_GAME_IDS.contains(gameId)) {
            Log.i(TAG, "DRARIZOConstant.LO_GAME_IDS.contains(" + gameId + ")");
            deviceIdStrategy = DRARIZOConstant.DeviceIdStrategy.LEGACY;
        }
        if (application != null) {
            EventHub.Companion.getInstance().onGameIdChanged(gameId);
        }
        // Observers get the key "gameId" with the new value.
        notifyValueChanged("gameId", gameId);
    }

    private void notifyValueChanged(String key, String value) {
        for (int i = 0; i < this.observers.size(); i++) {
            this.observers.get(i).SDKValueChanged(key, value);
        }
    }

    public void addValueObservor(DRARIZOObservior observor) {
        observers.add(observor);
    }

    public void removeValueObservor(DRARIZOObservior observor) {
        observers.remove(observor);
    }

    public IGGDeviceIdInfo getDeviceRegisterId() {
        return deviceRegisterId;
    }

    public void setDeviceRegisterId(IGGDeviceIdInfo deviceRegisterId) {
        this.deviceRegisterId = deviceRegisterId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    /**
     * The enhanced key follows only while it is unset. For example, setSecretKey("a") and then
     * setSecretKey("b") leaves the enhanced key as "a". Calling setEnhancedSecretKey first keeps
     * its value.
     */
    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
        if (getEnhancedSecretKey() == null) {
            setEnhancedSecretKey(secretKey);
        }
    }


    public Application getApplication() {
        return this.application;
    }

    /**
     * Replays any game id already set to push storage. It also overwrites appId with the package
     * name, so setAppId has to be called afterwards to use a different value.
     */
    public void setApplication(Application application) {
        this.application = application;
        if (gameId != null) {
            new IGGGeTuiPushStorageService(application).setGameId(gameId);
        }
        appId = application.getPackageName();//设置为包名即可
    }

    public void setPushMessageCustomHandle(Context context, boolean customHandle) {
        IGGNotificationMessageCenter.sharedInstance().getConfig().setCustomHandle(context, customHandle);
    }


    private String gcmSenderId;

    public String getGCMSenderId() {
        return gcmSenderId;
    }

    public void setGCMSenderId(String gcmSenderId) {
        this.gcmSenderId = gcmSenderId;
    }

    private String paymentKey;

    public String getPaymentKey() {
        return paymentKey;
    }

    public void setPaymentKey(String paymentKey) {
        this.paymentKey = paymentKey;
    }

    public boolean isSwitchHttps() {
        return switchHttps;
    }
    public void setSwitchHttps(boolean switchHttps) {
        this.switchHttps = switchHttps;
    }

    public DRARIZOConstant.IGGIDC getDataCenter() {
        return dataCenter;
    }

    public void setDataCenter(DRARIZOConstant.IGGIDC dataCenter) {
        this.dataCenter = dataCenter;
    }

    public DRARIZOConstant.IGGIDC getRegionalCenter() {
        return regionalCenter;
    }

    public void setRegionalCenter(DRARIZOConstant.IGGIDC regionalCenter) {
        this.regionalCenter = regionalCenter;
    }

    public DRARIZOConstant.IGGFamily getFamily() {
        if (family == null){
            return DRARIZOConstant.IGGFamily.IGG;
        }else{
            return family;
        }
    }

    public DRARIZOConstant.DeviceIdStrategy getDeviceIdStrategy() {
        return deviceIdStrategy;
    }
    public void setFamily(DRARIZOConstant.IGGFamily family) {
        this.family = family;
    }

    public String getEnhancedSecretKey() {
        return enhancedSecretKey;
    }

    public void setEnhancedSecretKey(String enhancedSecretKey) {
        this.enhancedSecretKey = enhancedSecretKey;
    }

    public boolean isChinaMainland() {
        return chinaMainland;
    }

    public void setChinaMainland(boolean chinaMainland) {
        this.chinaMainland = chinaMainland;
    }

    public boolean isUseExternalStorage() {
        return useExternalStorage;
    }

    public void setUseExternalStorage(boolean useExternalStorage) {
        this.useExternalStorage = useExternalStorage;
    }

    public IGGGameDelegate getGameDelegate() {
        return gameDelegate;
    }

    public void setGameDelegate(IGGGameDelegate gameDelegate) {
        this.gameDelegate = gameDelegate;
    }

    /**
     * 查询是否外放透传UMS安全通道
     *
     * @return A truth value indicates whether UMS transport security data field is enabled.
     */
    public boolean isUMSTransportSecurityEnabled() {
        return umsTransportSecurityEnabled;
    }

    /**
     * 设置是否外放透传UMS安全通道. <br/><br/>
     *
     * @param enabled A truth value indicates UMS transport security data is enabled or not.
     */
    public void setUMSTransportSecurityEnabled(boolean enabled) {

        umsTransportSecurityEnabled = enabled;
    }

    private void initDeviceIdentity(final IGGSDKinitFinishListener listener) {
        IGGSession iGGSession = IGGSession.restoreAsCurrent();
        // commit writes synchronously, and false is stored before the key is blanked, so on later
        // runs this branch is skipped.
        if (DRARIZO.sharedInstance().getApplication().getSharedPreferences(
                UPDATE_DEVICE_ID_PREFS, Context.MODE_PRIVATE).getBoolean(UPDATE_FLAG_KEY, true)) {
            DRARIZO.sharedInstance().getApplication().getSharedPreferences(
                    UPDATE_DEVICE_ID_PREFS, Context.MODE_PRIVATE)
                    .edit().putBoolean(UPDATE_FLAG_KEY, false).commit();
            //log out when update device id format.
            iGGSession.setAccesskey("");
        }
        // Used by the emulator path to generate a UUID on the calling thread; the background path
        // builds its own provider.
        final AppInstallIdProvider appInstallIdProvider = new AppInstallIdProvider(application);
        appInstallIdProvider.init();
        final IGGDeviceStorage deviceStorage = new IGGDeviceStorage(application);

        // With no valid session, the id is chosen fresh after emulator detection. With a valid
        // session, the stored id is kept so the identity stays the same.
        if (!iGGSession.isValid()) {
            EmulatorDetector.with(sharedInstance().getApplication())
                    .addPackageName("com.bluestacks")
                    .setDebug(true)
                    .detect(new EmulatorDetector.OnEmulatorDetectorListener() {
                        @Override
                        public void onResult(boolean isEmulator, boolean isKapou) {
                            Log.i(TAG, "isEmulator:" + isEmulator);
                            Log.i(TAG, "isKapouEmulator:" + isKapou);
                            if (isEmulator) {
                                if (deviceIdStrategy == DRARIZOConstant.DeviceIdStrategy.LEGACY){
                                    Log.i(TAG,"deviceIdStrategy == DRARIZOConstant.DeviceIdStrategy.LEGACY");
                                }else{
                                    Log.i(TAG,"deviceIdStrategy != DRARIZOConstant.DeviceIdStrategy.LEGACY");
                                }
                                // Under LEGACY, an emulator gets a UUID only when isKapou is true;
                                // under any other strategy, every detected emulator does. Example:
                                // LEGACY with isKapou false goes to the background fetch.
                                boolean isGenerateFromUUID = (deviceIdStrategy == DRARIZOConstant.DeviceIdStrategy.LEGACY ? isKapou : true);
                                Log.i(TAG, "isGenerateFromUUID:" + isGenerateFromUUID);
                                if (isGenerateFromUUID) {
                                    Log.i(TAG, "Emulator-uuid as deviceid");
                                    String uuid = appInstallIdProvider.generateUUID();
                                    // When generateUUID returns null, nothing is stored and
                                    // deviceRegisterId stays as it was, but finish still runs.
                                    if (uuid != null) {
                                        IGGDeviceIdInfo iggDeviceIdInfo = new IGGDeviceIdInfo();
                                        iggDeviceIdInfo.isEmulator = true;
                                        iggDeviceIdInfo.uuid = uuid;
                                        setDeviceRegisterId(iggDeviceIdInfo);
                                        // Save deviceId
                                        deviceStorage.setDeviceUID(iggDeviceIdInfo.toJson());
                                        Log.i(TAG, "Emulator-uuid=" + uuid);
                                        deviceStorage.setEmulatorFlag(true);
                                    }

                                    listener.finish();
                                } else {
                                    Log.i(TAG, "Emulator-device id as deviceid");
                                    fetchDeviceIdInBackground(deviceStorage, listener);
                                }
                            } else {
                                fetchDeviceIdInBackground(deviceStorage, listener);
                            }
                        }
                    });
        }else{
            // setting old device id for device ID consistency.
            String uid = deviceStorage.currentDeviceUID();
            // The stored value may be empty, JSON or the old key=value form. Writing the result
            // back as JSON means later reads take the JSON branch.
            IGGDeviceIdInfo iggDeviceIdInfo = IGGUpdateDeviceIdHelper.createNewFormatDeviceId(application, uid);
            deviceStorage.setDeviceUID(iggDeviceIdInfo.toJson());
            setDeviceRegisterId(iggDeviceIdInfo);
            listener.finish();

            // deviceRegisterId was set just above, so toJson is called on a non-null value.
            Log.e(TAG,"DRARIZO.sharedInstance().getDeviceRegisterId():" + DRARIZO.sharedInstance().getDeviceRegisterId().toJson());
            Log.i(TAG,"auto start currentDeviceUID:" + deviceStorage.currentDeviceUID());
        }
    }

    /**
     * Reads the install UUID off the main thread; a null UUID counts as none made yet, like "".
     */
    private void fetchDeviceIdInBackground(final IGGDeviceStorage deviceStorage, final IGGSDKinitFinishListener listener) {
        // finish is called on this worker thread, so a listener that touches views must switch to
        // the main thread itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AppInstallIdProvider appInstallIdProvider = new AppInstallIdProvider(application);
                String uuid = appInstallIdProvider.getUUID();
                if (uuid == null) {
                    uuid = "";
                }
                if (uuid != null) {
                    // A non-empty install UUID wins and is saved as a non-emulator id.
                    if (!uuid.equals("")) {
                        Log.i(TAG, "Not Emulator-uuid=" + uuid);
                        IGGDeviceIdInfo iggDeviceIdInfo = new IGGDeviceIdInfo();
                        iggDeviceIdInfo.uuid = uuid;
                        setDeviceRegisterId(iggDeviceIdInfo);
                        // Save deviceId
                        deviceStorage.setDeviceUID(iggDeviceIdInfo.toJson());
                        listener.finish();
                        return;
                    } else {
                        // With no install UUID and no stored id, a new id is built from gaid, and
                        // a UUID is generated only when gaid is empty. Otherwise the stored id is
                        // converted.
                        String uid = deviceStorage.currentDeviceUID();
                        if (uid.equals("")) {
                            IGGDeviceIdInfo iggDeviceIdInfo = new IGGDeviceIdInfo();
                            iggDeviceIdInfo.gaid = appInstallIdProvider.getGaid();
                            Log.i(TAG, "TextUtils.isEmpty(iggDeviceIdInfo.gaid).");
                            if (TextUtils.isEmpty(iggDeviceIdInfo.gaid)) {
                                iggDeviceIdInfo.uuid = appInstallIdProvider.generateUUID();
                            }
                            Log.i(TAG, "TextUtils.isEmpty(iggDeviceIdInfo.gaid) end.");
                            deviceStorage.setDeviceUID(iggDeviceIdInfo.toJson());
                            setDeviceRegisterId(iggDeviceIdInfo);

                            Log.i(TAG," first currentDeviceUID:" + deviceStorage.currentDeviceUID());
                        }else{
                            IGGDeviceIdInfo iggDeviceIdInfo = IGGUpdateDeviceIdHelper.createNewFormatDeviceId(application, uid);
                            deviceStorage.setDeviceUID(iggDeviceIdInfo.toJson());
                            setDeviceRegisterId(iggDeviceIdInfo);
                        }
                        listener.finish();
                        Log.e(TAG," two currentDeviceUID:" + deviceStorage.currentDeviceUID());
                        Log.e(TAG,"FISRST DRARIZO.sharedInstance().getDeviceRegisterId():" + DRARIZO.sharedInstance().getDeviceRegisterId().toJson());
                    }
                }
            }
        }).start();

    }

    public class PreferenceKeys {
        public static final String FIRST_START_UP = "FIRST_START_UP";
        public static final String FIRST_LOGIN = "FIRST_LOGIN";
        /**
         * current config of notification.
         */
        public static final String APP_CONFIG_NOTIFICATION_NAME = "app_config_notification";
    }

    public static class IGGUpdateDeviceIdHelper {
        /**
         * Example with the old form "uuid=abc,gaid=": "gaid=" splits to a single piece and is
         * ignored, so gaid stays empty and is fetched from the provider. If that is empty too,
         * "abc" is replaced by a generated UUID; if not, "abc" is kept.
         */
        public static IGGDeviceIdInfo createNewFormatDeviceId(Context context, String oldFormatDeviceId) {
            if (!TextUtils.isEmpty(oldFormatDeviceId)) {
                boolean isJsonFormat = false;
                try {
                    // Text that parses as a JSON object takes the fromJson branch; anything else
                    // throws JSONException and is treated as the old form.
                    new JSONObject(oldFormatDeviceId);
                    isJsonFormat = true;
                } catch (JSONException e) {
                }

                if (!isJsonFormat) {
                    // old format: key=value pairs separated by commas
                    String gaid = "";
                    String uuid = "";
                    // A pair whose value contains "=" splits into more than two pieces and is
                    // skipped, as is any key other than uuid or gaid.
                    String[] parts = oldFormatDeviceId.split(",");
                    for (int i = 0; i < parts.length; i++) {
                        String[] item = parts[i].split("=");
                        if (item.length == 2) {
                            String k = item[0];
                            String v = item[1];
                            if ("uuid".equals(k)) {
                                uuid = v;
                            }
                            if ("gaid".equals(k)) {
                                gaid = v;
                            }
                        }
                    }

                    // update to new deviceid
                    if (TextUtils.isEmpty(gaid)) {
                        AppInstallIdProvider appInstallIdProvider = new AppInstallIdProvider(context);
                        gaid = appInstallIdProvider.getGaid();
                        if (TextUtils.isEmpty(gaid)) {
                            uuid = appInstallIdProvider.generateUUID();
                        }
                    }
                    IGGDeviceIdInfo deviceIdInfo = new IGGDeviceIdInfo();
                    deviceIdInfo.gaid = gaid;
                    deviceIdInfo.uuid = uuid;
                    Log.i(TAG, "createNewFormatDeviceId:" + deviceIdInfo.toGuestDeviceId());
                    return deviceIdInfo;
                } else {
                    return IGGDeviceIdInfo.fromJson(oldFormatDeviceId);
                }

            } else {
                Log.i(TAG, "createNewFormatDeviceId:");
                // Empty or null input gives a non-emulator info with both fields null.
                return new IGGDeviceIdInfo();
            }
        }

    }

    /**
     * On an emulator only uuid is used; otherwise gaid is preferred and uuid is the fallback.
     */
    public static class IGGDeviceIdInfo {
        /**
         * Whether come from an emulator.
         */
        public boolean isEmulator = false;
        public String uuid;
        public String gaid;

        /**
         * Falls back to "" when both gaid and uuid are empty, unlike toGuestDeviceId. An emulator
         * entry still returns uuid as it is, which may be null.
         */
        public String toGooglePlusDeviceId() {
            String guid;
            if (isEmulator) {
                guid = uuid;
            } else {
                if (!TextUtils.isEmpty(gaid)) {
                    guid = gaid;
                } else if (!TextUtils.isEmpty(uuid)) {
                    guid = uuid;
                } else {
                    guid = "";
                }
            }
            return guid;
        }

        /**
         * Returns uuid whenever gaid is empty, so the result can be null or empty when no UUID was
         * set.
         */
        public String toGuestDeviceId() {
            String deviceId;
            if (isEmulator) {
                deviceId = uuid;
                Log.i(TAG, "toGuestDeviceId uuid:" + deviceId);
            } else {
                if (!TextUtils.isEmpty(gaid)) {
                    deviceId = gaid;
                    Log.i(TAG, "toGuestDeviceId gaid:" + deviceId);
                } else {
                    deviceId = uuid;
                    Log.i(TAG, "toGuestDeviceId uuid:" + deviceId);
                }
            }
            return deviceId;
        }

        /**
         * is_emulator is always written; an empty or null uuid or gaid is left out, so fromJson
         * leaves that field null.
         */
        public String toJson() {
            JSONObject deviceId = new JSONObject();
            try {
                deviceId.put("is_emulator", isEmulator);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(uuid)) {
                try {
                    deviceId.put("uuid", uuid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(gaid)) {
                try {
                    deviceId.put("gaid", gaid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return deviceId.toString();
        }

        /**
         * Fields are read in the order is_emulator, uuid, gaid, and a parse error keeps what was
         * read so far. Example: {"is_emulator":"maybe","uuid":"x"} fails at getBoolean, so the
         * result has isEmulator false and uuid null.
         */
        public static IGGDeviceIdInfo fromJson(String jsonTextDeviceId) {
            IGGDeviceIdInfo dev = new IGGDeviceIdInfo();
            try {
                JSONObject deviceId = new JSONObject(jsonTextDeviceId);
                if (deviceId.has("is_emulator")) {
                    dev.isEmulator = deviceId.getBoolean("is_emulator");
                }
                if (deviceId.has("uuid")) {
                    dev.uuid = deviceId.getString("uuid");
                }
                if (deviceId.has("gaid")) {
                    dev.gaid = deviceId.getString("gaid");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return dev;
        }
    }
}
