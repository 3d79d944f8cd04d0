/*
 * Requests a flush when either of two limits is reached: the number of records seen since the last
 * flush, or the cache directory size plus the new packet. The running count is kept in a local
 * storage profile named per client type and is written on every packet, so it carries across
 * restarts. flush sets the count back to zero.
 */
package com.syvitia.sdk.eventcollection.internal.pipeline

import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.syvitia.sdk.eventcollection.EventPacket
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.internal.bean.EventHubClientType
import com.syvitia.util.LocalStorage

import java.io.File

internal class VolumeTrigger(
    val context: Context,
    type: EventHubClientType,
    val cacheDir: String,
    val proxy: IGGEventCollectionCompatProxy,
    val IGGIDs: Array<String>?,
    val maxRecordCount: Int,
    val maxCacheSize: Int,
    val currentIGGIDMaxRecordCount: Int,
    val currentIGGIDMaxCacheSize: Int
) : EventTrigger {

    companion object {
        private const val recordCountKey = "record_count"
        private const val TAG = "VolumeTrigger"
    }

    private val volumeTriggerProfile =
        LocalStorage(context, "event_collection_volume_${type.value}.profile")
    private var activeMaxRecordCount: Int = maxRecordCount
    private var activeMaxCacheSize: Int = maxCacheSize
    /**
     * Loaded from storage so that counting resumes where the previous run stopped.
     */
    private var recordCount: Int = volumeTriggerProfile.readInt(recordCountKey)

    override fun shouldTrigger(packet: EventPacket): Boolean {
        // The listed IGGIDs use their own record count and cache size limits.
        if (IGGIDs != null) {
            for (it in IGGIDs) {
                if (TextUtils.equals(it, proxy.iggid)) {
                    activeMaxRecordCount = currentIGGIDMaxRecordCount
                    activeMaxCacheSize = currentIGGIDMaxCacheSize
                    break
                }
            }
        }
        recordCount += packet.getCount()
        volumeTriggerProfile.writeInt(recordCountKey, recordCount)
        Log.i(TAG, "cache:${cacheDir}")
        Log.i(TAG, "maxRecordCountUse:${activeMaxRecordCount}")
        // With a limit of 100 and a count of 98, a packet of 3 records gives 101 and triggers. The
        // cache scan runs only while the count is below the limit.
        val triggered = (recordCount >= activeMaxRecordCount)
                || isCacheSizeExceeded(packet)
        Log.i(TAG, "recordCount:${recordCount}")
        return triggered
    }

    override fun flush() {
        recordCount = 0
        volumeTriggerProfile.writeInt(recordCountKey, recordCount)
    }

    private fun isCacheSizeExceeded(packet: EventPacket): Boolean {
        val length = packet.getLength()
        val cacheDirFile = File(cacheDir)
        var fileSize = 0L
        // Only the directory's direct entries are summed, and a missing directory counts as 0
        // bytes.
        if (cacheDirFile.exists() && cacheDirFile.isDirectory) {
            val children = cacheDirFile.listFiles()
            children?.forEach {
                Log.i(TAG, "cache length.${it.length()}")
                fileSize += it.length()
            }
        }
        // A limit of 2 gives 2097152 bytes, and the packet's length is added before comparing.
        Log.i(TAG, "fileSize:${fileSize}")
        // activeMaxCacheSize is in megabytes.
        return fileSize + length > activeMaxCacheSize * 1024 * 1024
    }
}
