/*
 * Accepts a packet only when the bit for its level is set in the limit mask. Device events named
 * by DeviceEventReporter.SDK_DEVICE_EVENT_NAME always pass. If the proxy's current IGGID is listed
 * in IGGIDs, the mask becomes currentIGGIDLimitLevel before the test.
 */
package com.syvitia.sdk.eventcollection.internal.filter

import android.text.TextUtils
import android.util.Log
import com.syvitia.sdk.eventcollection.EventPacket
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.internal.DeviceEventReporter

class EventLevelFilter(
    private var limitLevel: Int,
    val proxy: IGGEventCollectionCompatProxy,
    val IGGIDs: Array<String>?,
    val currentIGGIDLimitLevel: Int
) : EventFilter {
    override fun accept(packet: EventPacket): Boolean {
        if (packet.event.name == DeviceEventReporter.SDK_DEVICE_EVENT_NAME) {
            return true
        }

        if (IGGIDs != null) {
            for (id in IGGIDs) {
                if (TextUtils.equals(id, proxy.getIGGID()) ) {
                    // This overwrites the field, so later calls keep this mask.
                    limitLevel = currentIGGIDLimitLevel
                    break
                }
            }
        }
        // Each level maps to one bit of the limit mask.
        var level = (1 shl (packet.level - 1))
        // Example: level 3 gives 1 shl 2 = 4 (100), and a mask of 5 (101) passes it since 5 and 4
        // = 4; level 2 gives 2, and 5 and 2 = 0 rejects it.
        var ret = (limitLevel and level) == level
        Log.i(TAG, "limitLevelUse level:${limitLevel.toString(2)}")
        Log.i(TAG, "packet level:${level.toString(2)}")
        Log.i(TAG, "ret:$ret")
        return ret
    }

    companion object {
        private const val TAG = "EventLevelFilter"
    }

}
