/*
 * A yes-or-no test that decides whether an event packet passes.
 */
package com.syvitia.sdk.eventcollection.internal.filter

import com.syvitia.sdk.eventcollection.EventPacket

interface EventFilter {
    fun accept(packet: EventPacket): Boolean
}
