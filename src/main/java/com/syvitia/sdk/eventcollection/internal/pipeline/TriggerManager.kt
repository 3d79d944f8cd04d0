/*
 * Combines triggers with OR: a packet causes a flush if any trigger asks for one, and flush resets
 * every trigger.
 */
package com.syvitia.sdk.eventcollection.internal.pipeline

import com.syvitia.sdk.eventcollection.EventPacket

internal class TriggerManager {

    private val triggers = mutableListOf<EventTrigger>()

    fun addTrigger(trigger: EventTrigger) {
        triggers.add(trigger)
    }

    fun removeTrigger(trigger: EventTrigger) {
        triggers.remove(trigger)
    }

    fun shouldFlush(packet: EventPacket): Boolean {
        var shouldFlush = false
        triggers.forEach {
            // Calling shouldTrigger before the OR lets every trigger see each packet, which
            // VolumeTrigger needs in order to keep counting.
            if (it.shouldTrigger(packet) || shouldFlush) {
                shouldFlush = true
            }
        }
        return shouldFlush
    }

    fun flush() {
        triggers.forEach {
            it.flush()
        }
    }
}
