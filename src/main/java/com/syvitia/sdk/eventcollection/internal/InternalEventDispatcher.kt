/*
 * Singleton that moves event writes and buffer purges onto the EventCollection executor from
 * IGGExcutor, so callers such as DeviceEventReporter return without touching the buffer. Both
 * operations act on the shared buffer field and do nothing while it is null.
 */
package com.syvitia.sdk.eventcollection.internal

import android.text.TextUtils
import android.util.Log
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.internal.bean.IGGInternalEvent
import com.syvitia.sdk.eventcollection.internal.client.EventHubClient
import com.syvitia.util.IGGExcutor

class InternalEventDispatcher private constructor() {

    companion object {
        const val TAG = "InternalEventCollection"

        private var instance: InternalEventDispatcher? = null

        @Synchronized
        fun getInstance(): InternalEventDispatcher {
            if (instance == null) {
                instance = InternalEventDispatcher()
            }
            return instance!!
        }
    }

    /**
     * Event buffer
     */
    internal var buffer: EventHubClient? = null

    /**
     * The empty-name check runs on the executor thread, so a rejected event is only logged there
     * and the caller is never told.
     */
    fun enqueue(
        event: IGGInternalEvent,
        eventEscalation: IGGEventEscalation,
        eventImportance: EventImportance
    ) {
        IGGExcutor.EventCollection.instance().execute(Runnable {
            if (TextUtils.isEmpty(event.name)) {
                Log.e(TAG, "event name is null.")
                return@Runnable
            }

            // write this event to buffer
            buffer?.writeEvent(event, eventEscalation, eventImportance)
        })
    }

    /**
     * 清空 buffer
     */
    fun purgeBuffer() {
        // Goes through the same executor as enqueue rather than calling the buffer directly on the
        // caller's thread.
        IGGExcutor.EventCollection.instance().execute {
            buffer?.purgeBuffer()
        }
    }
}
