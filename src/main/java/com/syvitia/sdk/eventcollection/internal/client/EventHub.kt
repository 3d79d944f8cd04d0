/*
 * Holds the event-collection settings for two streams (SDK and game), plus override values for a
 * listed set of IDs, and builds one EventHubClient per stream from them. Calling init() subscribes
 * to app-config notifications, and onNotification only saves the raw config JSON and the client
 * IP. A later initialize() reads that saved JSON, applies it, loads the event registry, builds
 * both recorders and hands the SDK client to InternalEventDispatcher. generateConfig validates the
 * saved JSON's schema before turning it into a stream config. Game-ID and IGG-ID changes are
 * pushed to both recorders on the event-collection executor, and the IGG ID is persisted.
 */
package com.syvitia.sdk.eventcollection.internal.client

import android.text.TextUtils
import android.util.Log
import com.syvitia.sdk.IGGNotification
import com.syvitia.sdk.IGGNotificationCenter
import com.syvitia.sdk.DRARIZO
import com.syvitia.sdk.bean.AWSKinesisStreamConfig
import com.syvitia.sdk.bean.IGGAppConfig
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.IStreamService
import com.syvitia.sdk.eventcollection.internal.DefaultCompatProxy
import com.syvitia.sdk.eventcollection.internal.InternalEventDispatcher
import com.syvitia.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventHubClientType
import com.syvitia.sdk.eventcollection.internal.events.EventRegistry
import com.syvitia.sdk.eventcollection.internal.filter.EventFilter
import com.syvitia.sdk.eventcollection.internal.filter.EventLevelFilter
import com.syvitia.sdk.eventcollection.internal.filter.EventNameFilter
import com.syvitia.sdk.eventcollection.internal.identity.IdentityInfoFactory
import com.syvitia.sdk.eventcollection.internal.pipeline.DeviceEventTrigger
import com.syvitia.sdk.eventcollection.internal.pipeline.FlushingCycleTrigger
import com.syvitia.sdk.eventcollection.internal.pipeline.TriggerManager
import com.syvitia.sdk.eventcollection.internal.pipeline.VolumeTrigger
import com.syvitia.util.DeviceUtil
import com.syvitia.util.IGGExcutor
import com.syvitia.util.LocalStorage
import com.syvitia.util.VersionUtil
import com.syvitia.util.collection.Arrays
import org.json.JSONArray
import org.json.JSONObject

internal class EventHub : IGGNotificationCenter.NotificationObserver {

    /**
     * Copied into every client at creation time and replaced only by applyConfig.
     */
    private var mode: EventCollectionConfig.Mode = EventCollectionConfig.Mode.Normal
    /**
     * Stays false until applyConfig receives a non-null config. While it is false, both
     * create*Recorder methods build nothing and just return whatever recorder field they already
     * hold.
     */
    private var configured: Boolean = false

    /**
     * Read only when a recorder is built, so an IP that arrives after initialize() does not reach
     * clients that already exist.
     */
    private var clientIp: String? = null

    /**
     * Defaults are 100 records, cache size 1 and interval 30. The level 0x1ff is a nine-bit mask
     * and equals the upper bound that validateLevels accepts (511).
     */
    private var sdkMaxRecordCount: Int = 100
    private var sdkMaxCacheSize: Int = 1
    private var sdkSendInterval: Int = 30
    private var sdkEventLevel: Int = 0x1ff
    private var sdkEventNameFilters: Array<String>? = null

    private var gameMaxRecordCount: Int = 100
    private var gameMaxCacheSize: Int = 1
    private var gameSendInterval: Int = 30
    private var gameEventLevel: Int = 0x1ff
    private var gameEventNameFilters: Array<String>? = null

    /**
     * These override values go to every trigger and filter along with the stream's own values and
     * the currentIGGIDs list, so the triggers and filters can pick between the two sets.
     */
    private var currentIGGIDMaxRecordCount: Int = 100
    private var currentIGGIDMaxCacheSize: Int = 1
    private var currentIGGIDSendInterval: Int = 30
    private var currentIGGIDEventLevel: Int = 0x1ff
    private var currentIGGIDEventNameFilters: Array<String>? = null
    private var currentIGGIDs: Array<String>? = null

    /**
     * lateinit never fails here, because init calls reset(), which always assigns
     * DefaultCompatProxy.
     */
    private lateinit var proxy: IGGEventCollectionCompatProxy

    /**
     * Loaded from storage at construction, so a change is detected against the ID persisted by an
     * earlier run.
     */
    private var iggId: String? = null
    private var gameId: String? = null
    /**
     * One profile file holds both the raw config JSON (CONFIG_KEY) and the last IGG ID
     * (IGG_ID_KEY).
     */
    private val storage: LocalStorage = LocalStorage(DRARIZO.sharedInstance().application, "event_collection.profile")
    private val appVersion: String = DeviceUtil.getAppVersionName(DRARIZO.sharedInstance().application)

    private var gameRecorder: EventHubClient? = null

    private var sdkRecorder: EventHubClient? = null

    init {
        reset()
        this.iggId = this.storage.readString(IGG_ID_KEY)
    }

    /**
     * Restores the game and per-ID defaults, drops both recorder references, puts back the default
     * proxy and clears configured. The SDK settings, mode and clientIp are left as they are.
     */
    fun reset() {
        this.gameMaxRecordCount = 100
        this.gameMaxCacheSize = 1
        this.gameSendInterval = 30
        this.gameEventLevel = 0x1ff
        this.gameEventNameFilters = null

        this.currentIGGIDs = null
        this.currentIGGIDEventNameFilters = null
        this.currentIGGIDMaxRecordCount = 100
        this.currentIGGIDMaxCacheSize = 1
        this.currentIGGIDSendInterval = 30
        this.currentIGGIDEventLevel = 0x1ff

        this.sdkRecorder = null
        this.gameRecorder = null

        // Because of this line, a caller-supplied proxy is lost on every reset, so it must be set
        // again afterwards.
        this.proxy = DefaultCompatProxy()
        this.configured = false
    }

    fun setProxy(proxy: IGGEventCollectionCompatProxy) {
        this.proxy = proxy
    }

    /**
     * The order matters: reset and applyConfig run before setProxy, since reset would undo the
     * proxy, and setProxy runs before the recorders are built, since their triggers and filters
     * take the proxy at construction. If nothing is stored, or the stored string is empty, no
     * config is applied; a fresh instance then keeps configured false, both recorders stay null
     * and the dispatcher's buffer becomes null.
     */
    @Synchronized
    fun initialize(gameStreamService: IStreamService, sdkStreamService: IStreamService, proxy: IGGEventCollectionCompatProxy?) {
        val data = getInstance().readConfig()
        if (!TextUtils.isEmpty(data)) {
            getInstance().reset()
            val config = EventCollectionConfig.create(data!!, appVersion)
            getInstance().applyConfig(config)
        }
        if (null != proxy) {
            getInstance().setProxy(proxy)
        }
        // The event registry is loaded before any recorder exists.
        EventRegistry.getSharedInstance().loadEvents(DRARIZO.sharedInstance().application)
        createGameRecorder(gameStreamService)

        val sdkClient = getInstance().createSdkRecorder(sdkStreamService)
        InternalEventDispatcher.getInstance().buffer = sdkClient

        Log.d(TAG, "EventHub flush at initialization.")
        // Sends one empty packet per stream off the calling thread. The ?. calls skip a recorder
        // that was never built.
        IGGExcutor.EventCollection.instance().execute {
            gameRecorder?.sendEmptyPacket()
            sdkRecorder?.sendEmptyPacket()
        }
    }

    @Synchronized
    fun generateConfig(): AWSKinesisStreamConfig? {
        // Throws only when no config was ever stored. Validation failures never throw out of here,
        // because validateConfig catches them and returns false, which gives null.
        val data = getInstance().readConfig() ?: throw NullPointerException()
        if (!validateConfig(data, appVersion)) {
            return null
        }
        return AWSKinesisStreamConfig.create(data)
    }

    @Synchronized
    fun createGameRecorder(streamService: IStreamService): EventHubClient? {
        // When not configured, the previous recorder (null after reset) is returned untouched.
        if (configured) {
            gameRecorder = createRecorder(
                    streamService,
                    EventHubClientType.GAME,
                    DRARIZO.sharedInstance().application.cacheDir.absolutePath + "/EventCollection/game/KinesisRecorder",
                    gameMaxRecordCount,
                    gameMaxCacheSize,
                    gameSendInterval,
                    gameEventLevel,
                    gameEventNameFilters
            )
        }
        return gameRecorder
    }

    fun getGameRecorder(): EventHubClient? {
        return gameRecorder
    }

    @Synchronized
    fun createSdkRecorder(streamService: IStreamService): EventHubClient? {
        if (configured) {
            sdkRecorder = createRecorder(
                    streamService,
                    EventHubClientType.SDK,
                    DRARIZO.sharedInstance().application.cacheDir.absolutePath + "/EventCollection/sdk/KinesisRecorder",
                    sdkMaxRecordCount,
                    sdkMaxCacheSize,
                    sdkSendInterval,
                    sdkEventLevel,
                    sdkEventNameFilters
            )
        }
        return sdkRecorder
    }

    /**
     * Separate from initialize(). Without this subscription, onNotification never runs and
     * readConfig keeps returning whatever an earlier run stored.
     */
    fun init() {
        IGGNotificationCenter.sharedInstance().addObserver("app_config_notification", this)
    }

    /**
     * Runs on the executor, so the field is read and written there. The first call only records
     * the ID, because this.gameId is null. For example, null to "A" just stores "A"; "A" to "B"
     * calls updateGameId("A", "B") on both recorders; "B" to "B" does nothing but store.
     */
    fun onGameIdChanged(gameId: String) {
        Log.i(TAG, "onGameIdChanged:$gameId, current gameId:${this.gameId}")
        IGGExcutor.EventCollection.instance().execute {
            this.gameId?.let {
                if (gameId != this.gameId) {
                    gameRecorder?.updateGameId(it, gameId)
                    sdkRecorder?.updateGameId(it, gameId)
                }
            }
            this.gameId = gameId
        }
    }

    /**
     * Unlike the game ID, a change is forwarded even when the current ID is null, with null passed
     * as the old value. Storage is written only when the ID actually differs.
     */
    fun onIggIdChanged(IGGId: String) {
        Log.i(TAG, "onIGGIdChanged:$IGGId, current iggid:$iggId")
        IGGExcutor.EventCollection.instance().execute {
            if (IGGId != iggId) {
                gameRecorder?.updateIGGId(iggId, IGGId)
                sdkRecorder?.updateIGGId(iggId, IGGId)
                storage.writeString(IGG_ID_KEY, IGGId)
            }
            iggId = IGGId
        }
    }

    /**
     * Each recorder gets its own TriggerManager holding a device-event, a volume and a
     * flushing-cycle trigger, plus a level filter and a name filter. The scalar settings are
     * copied at call time, so a later applyConfig affects only recorders created after it.
     */
    private fun createRecorder(service: IStreamService, type: EventHubClientType, path: String, maxRecordCount: Int, maxCacheSize: Int, sendInterval: Int, eventLevel: Int, eventNameFilters: Array<String>?): EventHubClient {
        val triggerManager = TriggerManager()
        triggerManager.addTrigger(DeviceEventTrigger())
        val context = DRARIZO.sharedInstance().application
        triggerManager.addTrigger(VolumeTrigger(context, type, path, proxy, currentIGGIDs, maxRecordCount, maxCacheSize, currentIGGIDMaxRecordCount, currentIGGIDMaxCacheSize))
        triggerManager.addTrigger(FlushingCycleTrigger(context, type, proxy, currentIGGIDs, sendInterval, currentIGGIDSendInterval))
        val filters = arrayListOf<EventFilter>(
                EventLevelFilter(eventLevel, proxy, currentIGGIDs, currentIGGIDEventLevel),
                EventNameFilter(eventNameFilters, proxy, currentIGGIDs, currentIGGIDEventNameFilters))
        val identityInfoFactory = IdentityInfoFactory(proxy)

        return EventHubClient(type, mode, service, triggerManager, filters, identityInfoFactory, clientIp, appVersion)
    }

    /**
     * A null config is ignored and leaves configured unchanged. Otherwise every setting, including
     * the currentIGGIDs list and mode, is overwritten. Recorders that already exist are not
     * rebuilt.
     */
    fun applyConfig(config: EventCollectionConfig?) {
        if (config == null) {
            return
        }

        configured = true
        mode = config.mode

        sdkMaxRecordCount = config.sdkMaxRecordCount
        sdkMaxCacheSize = config.sdkMaxCacheSize
        sdkSendInterval = config.sdkSendInterval
        sdkEventLevel = config.sdkEventLevel
        sdkEventNameFilters = config.sdkEventNameFilters
        gameMaxRecordCount = config.gameMaxRecordCount
        gameMaxCacheSize = config.gameMaxCacheSize
        gameSendInterval = config.gameSendInterval
        gameEventLevel = config.gameEventLevel
        gameEventNameFilters = config.gameEventNameFilters

        currentIGGIDMaxRecordCount = config.currentIGGIDMaxRecordCount
        currentIGGIDMaxCacheSize = config.currentIGGIDMaxCacheSize
        currentIGGIDSendInterval = config.currentIGGIDSendInterval
        currentIGGIDEventLevel = config.currentIGGIDEventLevel
        currentIGGIDEventNameFilters = config.currentIGGIDEventNameFilters
        currentIGGIDs = config.currentIGGIDs

        // clientIp is logged here but comes from onNotification, not from the config.
        Log.i(TAG, "ip:$clientIp")
        Log.i(TAG, "mode:$mode")
        Log.i(TAG, "sdkMaxRecordCount:$sdkMaxRecordCount")
        Log.i(TAG, "sdkMaxCacheSize:$sdkMaxCacheSize")
        Log.i(TAG, "sdkSendInternal:$sdkSendInterval")
        Log.i(TAG, "sdkEventLevel:$sdkEventLevel")
        Log.i(TAG, "sdkEventNameFilters:" + Arrays.toString(sdkEventNameFilters))
        Log.i(TAG, "gameMaxRecordCount:$gameMaxRecordCount")
        Log.i(TAG, "gameMaxCacheSize:$gameMaxCacheSize")
        Log.i(TAG, "gameSendInternal:$gameSendInterval")
        Log.i(TAG, "gameEventLevel:$gameEventLevel")
        Log.i(TAG, "gameEventNameFilters:" + Arrays.toString(gameEventNameFilters))
        Log.i(TAG, "currentIGGIDMaxRecordCount:$currentIGGIDMaxRecordCount")
        Log.i(TAG, "currentIGGIDMaxCacheSize:$currentIGGIDMaxCacheSize")
        Log.i(TAG, "currentIGGIDSendInternal:$currentIGGIDSendInterval")
        Log.i(TAG, "currentIGGIDEventLevel:$currentIGGIDEventLevel")
        Log.i(TAG, "currentIGGIDEventNameFilters:" + Arrays.toString(currentIGGIDEventNameFilters))
        Log.i(TAG, "IGGIDs:" + Arrays.toString(currentIGGIDs))
    }

    /**
     * Only persists the metadata string; nothing is applied until initialize() reads it back. A
     * null notification is ignored.
     */
    override fun onNotification(notification: IGGNotification?) {
        if (null != notification) {
            val config = notification.`object` as IGGAppConfig
            writeConfig(config.metaData)
            clientIp = config.clientIP
        }
    }

    private fun writeConfig(config: String) {
        storage.writeString(CONFIG_KEY, config)
    }

    /**
     * Returns null if no config notification has ever been stored.
     */
    fun readConfig(): String? {
        return storage.readString(CONFIG_KEY)
    }

    /**
     * An empty string gives false. Any missing required key, wrong type or failed range check
     * makes a nested call throw, and this method logs it and returns false. The ec.v1 object, its
     * streams and global are required; the other sections are checked only when present. Versioned
     * sections are looked up by name, e.g. app version "1.2.0" gives the key "game-1.2.0".
     */
    @Throws(Exception::class)
    private fun validateConfig(config: String, version: String): Boolean {
        if (TextUtils.isEmpty(config)) {
            return false
        }

        try {
            val jsonObject = JSONObject(config)
            val ecObject = jsonObject.getJSONObject("ec")
            val v1Object = ecObject.getJSONObject("v1")
            validateStreams(v1Object)
            validateGlobal(v1Object)
            validateSdk(v1Object)
            validateSdkVersion(v1Object)
            validateGame(v1Object)
            validateGameVersion(v1Object, version)
            validateUser(v1Object)
            validateVips(v1Object)
        } catch (e: Exception) {
            Log.e("IGGEventCollection", "validate eventcollectionAppconfigSchema error.", e)
            return false
        }
        Log.i("IGGEventCollection", "validate eventcollectionAppconfigSchema ok.")
        return true
    }

    @Throws(Exception::class)
    private fun validateStreams(json: JSONObject) {
        // At least four entries are needed; for example, three streams make validateConfig return
        // false. The loop reads each entry only so that getString throws on an unreadable one, and
        // the values are thrown away.
        val streams = json.getJSONArray("streams")
        val streamSize = streams.length()
        if (streamSize < 4) {
            throw RuntimeException("streams.length() < 4")
        }
        for (i in 0 until streamSize) {
            streams.getString(i)
        }
    }

    @Throws(Exception::class)
    private fun validateGlobal(json: JSONObject) {
        // The global section must contain an edges array. validateScope then also applies the
        // three-entry minimum to it, because the key is present.
        val globalObject = json.getJSONObject("global")
        globalObject.getJSONArray("edges")
        validateScope(globalObject)
    }

    @Throws(Exception::class)
    private fun validateSdk(json: JSONObject) {
        if (!json.has("sdk")) {
            return
        }
        val sdkObject = json.getJSONObject("sdk")
        validateScope(sdkObject)
    }

    @Throws(Exception::class)
    private fun validateSdkVersion(json: JSONObject) {
        // The key is "sdk-" followed by the DRARIZO version, so only the section for the running
        // SDK version is checked.
        if (!json.has("sdk-" + VersionUtil.getDRARIZOVersion())) {
            return
        }
        val sdkVersionObject = json.getJSONObject("sdk-" + VersionUtil.getDRARIZOVersion())
        validateScope(sdkVersionObject)
    }

    @Throws(Exception::class)
    private fun validateGame(json: JSONObject) {
        if (!json.has("game")) {
            return
        }
        val gameObject = json.getJSONObject("game")
        validateScope(gameObject)
    }

    // Validates the "game-<app version>" section
    @Throws(Exception::class)
    private fun validateGameVersion(json: JSONObject, version: String) {
        if (!json.has("game-" + version)) {
            return
        }
        val gameVersionObject = json.getJSONObject("game-" + version)
        validateScope(gameVersionObject)
    }

    @Throws(Exception::class)
    private fun validateUser(json: JSONObject) {
        if (!json.has("user")) {
            return
        }
        val user = json.getJSONObject("user")
        validateScope(user)
    }

    @Throws(Exception::class)
    private fun validateVips(json: JSONObject) {
        if (!json.has("vips")) {
            return
        }
        val vips = json.getJSONArray("vips")
        val size = vips.length()
        for (i in 0 until size) {
            vips.getString(i)
        }
    }

    /**
     * Each of the three checks returns early when its key is absent, so an empty object passes.
     */
    @Throws(Exception::class)
    private fun validateScope(json: JSONObject) {
        validateEdges(json)
        validateDiscarded(json)
        validateLevels(json)
    }

    @Throws(Exception::class)
    private fun validateLevels(json: JSONObject) {
        if (!json.has("levels")) {
            return
        }

        // Anything outside 0..511 is rejected; for example, 512 throws, while 0 and 511 pass.
        val levels = json.getInt("levels")
        if (!(levels >= 0 && levels <= 0x01ff)) {
            throw RuntimeException("!(levels >= 0 && levels <= 511)")
        }
    }

    @Throws(Exception::class)
    private fun validateDiscarded(json: JSONObject) {
        if (!json.has("discarded")) {
            return
        }
        // Like validateVips, this only checks that every entry can be read as a string.
        val discarded = json.getJSONArray("discarded")
        val size = discarded.length()
        for (i in 0 until size) {
            discarded.getString(i)
        }
    }

    @Throws(Exception::class)
    private fun validateEdges(json: JSONObject) {
        if (!json.has("edges")) {
            return
        }
        val edges = json.getJSONArray("edges")
        val size = edges.length()
        // At least three entries are needed, and each must read as an int; for example, [10, 20]
        // throws.
        if (size < 3) {
            throw RuntimeException("edges.length() < 3")
        }
        for (i in 0 until size) {
            edges.getInt(i)
        }
    }

    /**
     * A lazily created singleton guarded by the synchronized getInstance. The first call runs the
     * constructor, which reads local storage and the application's version name.
     */
    companion object {
        private const val TAG = "EventHub"
        private const val CONFIG_KEY = "config"
        private const val IGG_ID_KEY = "igg_id"

        private var instance: EventHub? = null

        @Synchronized
        fun getInstance(): EventHub {
            if (null == instance) {
                instance = EventHub()
            }
            return instance!!
        }
    }
}
