/*
 * A named event with a JSON payload, stamped in milliseconds when constructed.
 */
package com.syvitia.sdk.eventcollection.internal.bean

import org.json.JSONObject

open class RawEvent(var name: String, var value: JSONObject) {
    val time: Long = System.currentTimeMillis()
}
