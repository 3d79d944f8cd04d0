/*
 * Rejects a packet whose event name matches any pattern in a list of regular expressions, and
 * accepts all others. If the proxy's current IGGID is in IGGIDs, the list is first replaced with
 * currentIGGIDEventNameFilters, and the field keeps that list for later calls.
 */
package com.syvitia.sdk.eventcollection.internal.filter

import android.text.TextUtils
import android.util.Log
import com.syvitia.sdk.eventcollection.EventPacket
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import java.util.regex.Pattern

class EventNameFilter(
    private var eventNameFilters: Array<String>?,
    val proxy: IGGEventCollectionCompatProxy,
    val IGGIDs : Array<String>? ,
    val currentIGGIDEventNameFilters: Array<String>?
) : EventFilter {
    override fun accept(packet: EventPacket): Boolean {
        if (IGGIDs != null) {
            for (id in IGGIDs) {
                if (TextUtils.equals(id, proxy.getIGGID())) {
                    eventNameFilters = currentIGGIDEventNameFilters
                    break
                }
            }
        }
        var ret = true
        // A null or empty list leaves ret true, so every packet passes.
        eventNameFilters?.let {
            if (it.isNotEmpty()) {
                for (nameFilter in it) {
                    Log.i(TAG, "Pattern.matches($nameFilter,${packet.event.name})")
                    try {
                        if (matches(nameFilter, packet.event.name)) {
                            ret = false
                            break
                        }
                    }catch (e:Exception){
                        Log.e(TAG,"",e)
                    }
                }
            }
        }
        Log.i(TAG, "ret:$ret")
        return ret
    }

    private fun matches(regex: String, data: String): Boolean {
        var pattern = Pattern.compile(regex)
        var matcher = pattern.matcher(data)
        // find() matches any substring, so the pattern "login" rejects "user_login_done"; ^ and $
        // are needed for a whole-name match.
        return matcher.find()
    }

    companion object {
        private const val TAG = "EventNameFilter"
    }
}
