package com.syvitia.sdk.eventcollection.internal.bean

import com.syvitia.sdk.eventcollection.EventPacket
import com.syvitia.sdk.eventcollection.internal.identity.IdentityInfo

/**
 * A packet of one event; its length is the size of its JSON in bytes.
 */
class SingleEventPacket(context: IdentityInfo, event: RawEvent, ip: String?, level: Int, gameVersionName: String?) :
    EventPacket(context, event, ip, level, gameVersionName) {

    override fun getCount(): Int {
        return 1
    }

    override fun getLength(): Int {
        // Counts UTF-8 bytes, not characters, so a non-ASCII character adds more than one to the
        // length; the JSON is rebuilt on every call.
        return stringify().toByteArray().size
    }
}
