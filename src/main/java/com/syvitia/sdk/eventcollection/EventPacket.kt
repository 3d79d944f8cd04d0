/*
 * Turns one raw event, together with identity context, IP, level and game version, into a JSON
 * string. The string has four top-level keys: protocol version, event, context and app. Subclasses
 * supply the count and length, and stringify does not use either.
 */
package com.syvitia.sdk.eventcollection

import com.syvitia.sdk.eventcollection.internal.bean.RawEvent
import com.syvitia.sdk.eventcollection.internal.identity.IdentityInfo

import java.math.BigDecimal

import org.json.JSONObject

abstract class EventPacket(val context: IdentityInfo, val event: RawEvent, val ip: String?, val level: Int, val gameVersionName: String?) {

    abstract fun getCount(): Int

    abstract fun getLength(): Int

    fun stringify(): String {
        val packet = JSONObject()

        packet.put("version", IGGEventCollection.VERSION)
        packet.put("event", buildEventJson())
        packet.put("context", context.toJsonObject())
        packet.put("app", buildAppJson())

        return packet.toString()
    }

    private fun buildAppJson(): JSONObject {
        val json = JSONObject()
        // org.json's put with a null value removes the key, so a null version gives an empty "app"
        // object. A null ip is dropped from "event" the same way.
        json.put("version", gameVersionName)
        return json
    }

    private fun buildEventJson(): JSONObject {
        val json = JSONObject()
        json.put("name", event.name)
        json.put("level", level)
        // Milliseconds become seconds with three decimals, rounded half up. For example, 1500
        // becomes 1.5 and then the text "1.500". Using toPlainString keeps large values out of
        // exponent form.
        json.put("time", BigDecimal((event.time.toDouble() / 1000).toString()).setScale(3, BigDecimal.ROUND_HALF_UP).toPlainString()) // 保留3位小数
        json.put("ip", ip)
        json.put("value", event.value)
        return json
    }

}
