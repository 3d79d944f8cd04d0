/*
 * Routes raw events to a stream service. write looks up each event's registered importance;
 * writeEvent then builds a packet with identity, IP, combined level and app version, runs the
 * filters, prefixes the name by client type, writes the packet and asks the trigger manager
 * whether to flush. Mode gates this path: Close drops every event, and only Normal ever flushes on
 * a trigger. Identity-change and empty-packet calls let game and SDK clients react differently.
 */
package com.syvitia.sdk.eventcollection.internal.client

import android.util.Log
import com.syvitia.sdk.DRARIZO
import com.syvitia.sdk.eventcollection.EventPacket
import com.syvitia.sdk.eventcollection.IStreamService
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.internal.DeviceEventReporter
import com.syvitia.sdk.eventcollection.internal.EventImportance
import com.syvitia.sdk.eventcollection.internal.bean.EmptyEventPacket
import com.syvitia.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventHubClientType
import com.syvitia.sdk.eventcollection.internal.bean.RawEvent
import com.syvitia.sdk.eventcollection.internal.bean.SingleEventPacket
import com.syvitia.sdk.eventcollection.internal.events.EventRegistry
import com.syvitia.sdk.eventcollection.internal.filter.EventFilter
import com.syvitia.sdk.eventcollection.internal.identity.IdentityInfoFactory
import com.syvitia.sdk.eventcollection.internal.pipeline.TriggerManager
import java.util.ArrayList

/**
 * When streamService is null, events still go through filtering and trigger checks, but they are
 * written nowhere and flushes do nothing.
 */
internal class EventHubClient(
    private val clientType: EventHubClientType,
    private val mode: EventCollectionConfig.Mode = EventCollectionConfig.Mode.Normal,
    private val streamService: IStreamService? = null,
    private val triggerManager: TriggerManager,
    private val filters: ArrayList<EventFilter>? = null,
    private val identityFactory: IdentityInfoFactory,
    private val clientIp: String?,
    private val appVersion: String?
) {
    companion object {
        private const val TAG = "EventHubClient"
        const val gamePrefix = "game."
        const val sdkPrefix = "sdk."
    }

    /**
     * Set once in init; it decides which prefix every written event name gets.
     */
    private var prefix = gamePrefix

    init {
        if (clientType == EventHubClientType.GAME) {
            prefix = gamePrefix
        } else {
            // Any client type other than GAME gets the sdk prefix.
            prefix = sdkPrefix
        }
    }

    private fun flush() {
        Log.i(TAG, "flush")
        streamService?.flush()
    }

    fun purgeBuffer() {
        streamService?.purgeBuffer()
    }

    fun write(rawEvent: RawEvent, escalation: IGGEventEscalation) {
        // 查找配置，没有配置 则不上传
        val importance = EventRegistry.getSharedInstance().getImportance(rawEvent.name)
        if (importance != EventImportance.UNDEFINED) {
            writeEvent(rawEvent, escalation, importance)
        }

    }

    /**
     * Callers that already know the importance can call this directly and skip the registry
     * lookup.
     */
    fun writeEvent(rawEvent: RawEvent, escalation: IGGEventEscalation, registeredImportance: EventImportance){
        if (mode == EventCollectionConfig.Mode.Close){
            return
        }
        // 用户自定义的 event 优先级 与配置的优先级 相加
        val level = registeredImportance.value + escalation.value
        // A fresh identity is built for every event, even ones the filters then drop.
        val identity = identityFactory.createIdentity()
        val packet = SingleEventPacket(identity, rawEvent, clientIp, level, appVersion)
        // Filters see the event name before the prefix is added.
        if (isFiltered(packet)) {
            return
        }
        // 对 event 事件  添加前缀
        if (!packet.event.name.startsWith(prefix)) {
            // On a game client "login" becomes "game.login", while "game.login" is left as is, so
            // the prefix is never doubled.
            packet.event.name = prefix + packet.event.name
        }

        Log.d(TAG, "write event: ${packet.stringify()}")
        streamService?.write(packet)
        // Checked after the packet is handed to the stream service, so the trigger sees the packet
        // just written.
        flushIfTriggered(packet)
    }

    /*
     * 用于需要核实当前条件的情况
     */
    fun flushIfTriggered(packet: EventPacket): Boolean {
        if (triggerManager.shouldFlush(packet)) {
            // In any mode other than Normal, a met trigger returns false and nothing is flushed.
            if (mode == EventCollectionConfig.Mode.Normal) {
                flush()
                triggerManager.flush()
                return true
            }
        }
        return false
    }

    /*
    * 发送空数据包，检查是否满足上报条件
    */
    fun sendEmptyPacket() {
        if (clientType == EventHubClientType.GAME) {
            // Game clients only run the trigger check; other clients first let the device reporter
            // send by its own condition.
            flushIfTriggered(EmptyEventPacket())
        } else {
            DeviceEventReporter.getInstance(DRARIZO.sharedInstance().application).sendByCondition()
            flushIfTriggered(EmptyEventPacket())
        }
    }

    /*
    * 监听游戏角色Id 切换
    */

    fun updateGameId(oldId: String?, newId: String) {
        if (clientType == EventHubClientType.GAME) {
            // Game clients flush on a role switch through the private flush, which ignores mode,
            // unlike flushIfTriggered.
            flush()
        } else {
            // Non-game clients forward the change to the device reporter only when the application
            // is available.
            if (DRARIZO.sharedInstance().application != null) {
                DeviceEventReporter.getInstance(DRARIZO.sharedInstance().application).onGameIdChanged(oldId, newId)
            }
        }
    }


    /**
     * 监听 IGG用户Id 切换
     */
    fun updateIGGId(oldId: String?, newId: String) {
        // Only SDK clients react; game clients ignore this change.
        if (clientType == EventHubClientType.SDK) {
            DeviceEventReporter.getInstance(DRARIZO.sharedInstance().application).onIGGIdChanged(oldId, newId)
        }
    }

    /**
     * Returns true as soon as one filter rejects the packet, and later filters are not consulted.
     * A null or empty list filters nothing.
     */
    private fun isFiltered(packet: EventPacket): Boolean {
        if (filters != null) {
            for (filter in filters) {
                if (!filter.accept(packet)) {
                    return true
                }
            }
        }
        return false
    }
}
