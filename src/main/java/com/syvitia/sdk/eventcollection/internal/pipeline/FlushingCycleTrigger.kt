/*
 * Requests a flush once enough minutes have passed since the last recorded flush. The last flush
 * time is kept in a local storage profile named per client type, so it survives restarts and is
 * kept separately for each type. shouldTrigger compares the current time against that stored
 * value. flush stores the current time, which starts the next cycle.
 */
package com.syvitia.sdk.eventcollection.internal.pipeline

import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.syvitia.sdk.eventcollection.EventPacket
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.internal.bean.EventHubClientType
import com.syvitia.util.LocalStorage

internal class FlushingCycleTrigger(
    val context: Context,
    type: EventHubClientType,
    val proxy: IGGEventCollectionCompatProxy,
    val IGGIDs: Array<String>?,
    val sendInterval: Int,
    val currentIGGIDSendInterval: Int
) : EventTrigger {

    companion object {
        private const val lastFlushTimestampKey = "last_flush_timestamp"
        private const val TAG = "FlushingCycleTrigger"
    }

    private val profile =
        LocalStorage(context, "event_collection_flushing_cycle_${type.value}.profile")
    /**
     * Starts at sendInterval and is replaced by currentIGGIDSendInterval when the proxy's iggid
     * appears in IGGIDs.
     */
    private var activeSendInterval: Int = sendInterval

    override fun shouldTrigger(packet: EventPacket): Boolean {
        // The listed IGGIDs use their own send interval (in minutes).
        if (IGGIDs != null) {
            for (it in IGGIDs) {
                if (TextUtils.equals(it, proxy.iggid)) {
                    activeSendInterval = currentIGGIDSendInterval
                    break
                }
            }
        }
        val previousFlushTimestamp = profile.readLong(lastFlushTimestampKey)
        val now = System.currentTimeMillis()
        // Converts minutes to milliseconds: a 5-minute interval gives 300000, so a flush recorded
        // 300001 ms ago triggers.
        val triggered = now - previousFlushTimestamp > activeSendInterval * 60 * 1000
        Log.i(TAG, "$triggered=$now-$previousFlushTimestamp>${activeSendInterval * 60 * 1000}")

        return triggered
    }

    override fun flush() {
        val now = System.currentTimeMillis()
        profile.writeLong(lastFlushTimestampKey, now)
    }
}
