/*
 * Contract for deciding, per packet, whether to flush, and for resetting afterwards.
 */
package com.syvitia.sdk.eventcollection.internal.pipeline

import com.syvitia.sdk.eventcollection.EventPacket

internal interface EventTrigger {
    fun shouldTrigger(packet: EventPacket): Boolean
    fun flush()
}
