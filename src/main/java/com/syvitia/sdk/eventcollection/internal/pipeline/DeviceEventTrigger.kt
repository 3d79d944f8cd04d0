/*
 * Requests a flush whenever the packet's event name matches the reporter's device event name, so
 * device events go out without waiting for other limits.
 */
package com.syvitia.sdk.eventcollection.internal.pipeline

import android.text.TextUtils
import android.util.Log

import com.syvitia.sdk.eventcollection.EventPacket
import com.syvitia.sdk.eventcollection.internal.DeviceEventReporter

internal class DeviceEventTrigger : EventTrigger {

    companion object {
        private const val TAG = "DeviceEventTrigger"
    }

    override fun shouldTrigger(packet: EventPacket): Boolean {
        Log.i(TAG, "event.name:${packet.event.name}")
        return TextUtils.equals(packet.event.name, DeviceEventReporter.SDK_DEVICE_EVENT_NAME)
    }

    /**
     * Holds no state, so there is nothing to reset after a flush.
     */
    override fun flush() {
    }
}
