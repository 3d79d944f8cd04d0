/*
 * Builds a JSON description of the app and device and queues it as the sdk.device event through
 * InternalEventDispatcher. sendByCondition sends only on the first run, after more than 24 hours
 * since the last send, or when a digest of the device data changes. The first-run flag, the last
 * send time and the digest are all kept in one LocalStorage profile. The two id-change callbacks
 * send without any check, and every send stores the digest and time that later checks compare
 * against.
 */
package com.syvitia.sdk.eventcollection.internal

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.syvitia.sdk.AppInstallIdProvider
import com.syvitia.sdk.DRARIZO
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.internal.bean.IGGInternalEvent
import com.syvitia.util.DeviceUtil
import com.syvitia.util.LocalStorage
import com.syvitia.util.MD5
import com.syvitia.util.VersionUtil
import org.json.JSONObject

/**
 * 设备信息事件上报
 */
class DeviceEventReporter private constructor(val context: Context) {

    /**
     * Opened on DRARIZO's application rather than on the context passed to the constructor.
     */
    private val storage: LocalStorage

    init {
        storage = LocalStorage(DRARIZO.sharedInstance().application, "device_event_info.profile")
    }

    companion object {
        private const val TAG = "IGGDeviceEvent"
        private const val KEY_INFO_MD5 = "device_event_info_md5"
        private const val KEY_NOT_FIRST_SEND = "is_not_first_send_device_info"
        private const val KEY_LAST_SEND_TIMESTAMP = "device_event_last_send_timestamp"
        const val SDK_DEVICE_EVENT_NAME = "sdk.device"

        /**
         * Only the context from the first getInstance call is kept; later calls return the same
         * instance and ignore their argument.
         */
        private var instance: DeviceEventReporter? = null

        /**
         * Synchronized so that two threads calling at once cannot create two instances.
         */
        @Synchronized
        fun getInstance(context: Context): DeviceEventReporter {
            if (instance == null) {
                instance = DeviceEventReporter(context)
            }

            return instance!!
        }
    }


    /**
     * 首次启动或距上次发送超过24小时或设备信息有变化
     */
    fun sendByCondition() {
        Log.i(TAG, "sendByCondition")
        // The info is built before the check because the digest branch of shouldSend hashes it,
        // and the same object is then sent.
        val deviceInfo = buildDeviceInfo()
        if (shouldSend(deviceInfo)) {
            sendDeviceEvent(deviceInfo)
        }
    }

    /**
     * 游戏 ID 变化时立即发送设备信息
     */
    fun onGameIdChanged(oldGameId: String?, newGameId: String) {
        // Both id arguments are unused. The send skips shouldSend but still refreshes the stored
        // digest and timestamp.
        sendDeviceEvent(buildDeviceInfo())
    }

    /**
     * IGG ID 变化时立即发送设备信息
     */
    fun onIGGIdChanged(oldIGGId: String?, newIGGId: String) {
        // Same path as onGameIdChanged, so it also resets the 24-hour window and the stored
        // digest.
        sendDeviceEvent(buildDeviceInfo())
    }

    /**
     * The payload holds only the platform, the SDK version, the package name (used for both id and
     * store_id), the app version name and the device model, brand and API level.
     */
    private fun buildDeviceInfo(): JSONObject {
        val deviceInfo = JSONObject()
        deviceInfo.put("platform", "Android")
        deviceInfo.put("sdk", VersionUtil.getDRARIZOVersion())

        val appInfo = JSONObject().apply {
            val packageName = DeviceUtil.getAppPackageName(context)
            put("id", packageName)
            put("store_id", packageName)
            put("version", DeviceUtil.getAppVersionName(context))
        }
        deviceInfo.put("app", appInfo)

        val deviceInfoJson = JSONObject().apply {
            put("model", Build.MODEL)
            put("brand", Build.BRAND)
            put("os", Build.VERSION.SDK_INT)
        }
        deviceInfo.put("device", deviceInfoJson)
        return deviceInfo
    }

    private fun shouldSend(deviceInfo: JSONObject): Boolean {
        //首次
        var shouldSend = false
        // The flag is written true as soon as it is read false, so the first run counts once even
        // if the queued event never leaves the device.
        val notFirstSend: Boolean = storage.readBoolean(KEY_NOT_FIRST_SEND)
        if (!notFirstSend) {
            storage.writeBoolean(KEY_NOT_FIRST_SEND, true)
            shouldSend = !notFirstSend
        }
        //24小时
        if (!shouldSend) {
            val lastSendTimestamp: Long = storage.readLong(KEY_LAST_SEND_TIMESTAMP)
            val currentTime = System.currentTimeMillis()
            // 24L * 60 * 60 * 1000 is 86,400,000 ms. With a last send at 10:00, a call at exactly
            // 10:00 the next day does not qualify because the difference is equal, not greater;
            // one a millisecond later does.
            if (currentTime - lastSendTimestamp > 24L * 60 * 60 * 1000) {
                shouldSend = true
            }
        }
        //信息摘要变化
        if (!shouldSend) {
            // Reached only when neither earlier rule fired. A change to the JSON, the install id,
            // the advertising id or the guest device id changes this digest.
            val md5 = computeInfoMd5(deviceInfo)
            val lastMd5: String? = storage.readString(KEY_INFO_MD5)
            shouldSend = !TextUtils.equals(md5, lastMd5)
        }
        return shouldSend
    }

    /**
     * Appends three ids to the JSON text so the digest also tracks values that are not in the
     * payload.
     */
    private fun computeInfoMd5(deviceInfo: JSONObject): String {
        val md5Source = deviceInfo.toString() +
                AppInstallIdProvider(context).getAppInstallId() +
                DeviceUtil.getAdvertisingId(context) +
                DRARIZO.sharedInstance().deviceRegisterId.toGuestDeviceId()
        return MD5().getMD5ofStr(md5Source)
    }

    private fun sendDeviceEvent(deviceInfo: JSONObject) {
        Log.i(TAG, "send $SDK_DEVICE_EVENT_NAME")
        // The digest and time are stored at hand-off to the dispatcher, before its asynchronous
        // write, so the next sendByCondition measures from this call.
        storage.writeString(KEY_INFO_MD5, computeInfoMd5(deviceInfo))
        storage.writeLong(KEY_LAST_SEND_TIMESTAMP, System.currentTimeMillis())
        // Always queued with LEVEL_2 escalation and CRUCIAL importance.
        InternalEventDispatcher.getInstance().enqueue(
            IGGInternalEvent(SDK_DEVICE_EVENT_NAME, deviceInfo),
            IGGEventEscalation.LEVEL_2,
            EventImportance.CRUCIAL
        )
    }

}
