/*
 * Gives the app one shared entry point for recording events. initialize must run first. It sets up
 * EventHub with the game and SDK stream services and an optional proxy, then keeps the game
 * recorder client. Before that, push logs a warning and drops the event. push and the client purge
 * are handed to the EventCollection executor, so they run off the calling thread. generateConfig
 * only passes the call on to EventHub.
 */
package com.syvitia.sdk.eventcollection

import android.text.TextUtils
import android.util.Log

import com.syvitia.sdk.bean.AWSKinesisStreamConfig
import com.syvitia.sdk.eventcollection.bean.IGGEvent
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.internal.bean.RawEvent
import com.syvitia.sdk.eventcollection.internal.client.EventHub
import com.syvitia.sdk.eventcollection.internal.client.EventHubClient
import com.syvitia.sdk.eventcollection.internal.InternalEventDispatcher
import com.syvitia.util.IGGExcutor

import org.json.JSONException

/**
 * EventHub运行入口，用来初始化运行环境，写入事件
 */
class IGGEventCollection private constructor() {

    private var eventHubClient: EventHubClient? = null

    @Throws(JSONException::class)
    fun initialize(gameStreamService: IStreamService, sdkStreamService: IStreamService,
                   proxy: IGGEventCollectionCompatProxy?) {
        Log.d(TAG, "IGGEventCollection initialize")
        EventHub.getInstance().initialize(gameStreamService, sdkStreamService, proxy)
        // The client is read once here, so a later initialize replaces the one that pushes use.
        eventHubClient = EventHub.getInstance().getGameRecorder()
    }

    @Throws(Throwable::class)
    fun generateConfig(): AWSKinesisStreamConfig? {
        return EventHub.getInstance().generateConfig()
    }

    fun purgeBuffer() {
        // The client purge is queued on the executor like pushes, but the dispatcher purge below
        // runs at once on the calling thread.
        IGGExcutor.EventCollection.instance().execute(Runnable {
            eventHubClient?.purgeBuffer()
        })
        InternalEventDispatcher.getInstance().purgeBuffer()
    }

    fun push(event: IGGEvent, eventEscalation: IGGEventEscalation) {
        IGGExcutor.EventCollection.instance().execute(Runnable {
            // The name check runs on the executor thread, so an empty name is only logged and the
            // caller is not told.
            if (TextUtils.isEmpty(event.name)) {
                Log.e(TAG, "event name is null.")
                return@Runnable
            }

            if (eventHubClient == null) {
                Log.w(TAG, "EventCollection has not inited")
                return@Runnable
            }
            // The event is passed on as a RawEvent, the type that EventPacket later serializes.
            eventHubClient?.write(event as RawEvent, eventEscalation)
        })
    }

    companion object {

        const val TAG = "IGGEventCollection"

        /**
         * Written as the top-level "version" in every JSON string that EventPacket.stringify
         * produces.
         */
        const val VERSION = "v1"

        private var instance: IGGEventCollection? = null

        /**
         * Synchronization makes concurrent first calls create only one instance.
         */
        @Synchronized
        fun sharedInstance(): IGGEventCollection {
            if (null == instance) {
                instance = IGGEventCollection()
            }
            return instance!!
        }
    }
}
