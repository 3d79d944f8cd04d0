/*
 * A placeholder packet built from blank identity fields, a nameless event with empty JSON, and
 * empty or zero other arguments, reporting zero length and count.
 */
package com.syvitia.sdk.eventcollection.internal.bean

import com.syvitia.sdk.eventcollection.EventPacket
import com.syvitia.sdk.eventcollection.internal.identity.IdentityInfo
import org.json.JSONObject

class EmptyEventPacket : EventPacket(
    IdentityInfo("", "", "", "", ""),
    RawEvent("", JSONObject()),
    "",
    0,
    ""
) {
    override fun getLength(): Int {
        return 0
    }

    override fun getCount(): Int {
        return 0
    }
}
