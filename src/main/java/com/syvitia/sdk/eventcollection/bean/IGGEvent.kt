package com.syvitia.sdk.eventcollection.bean

import com.syvitia.sdk.eventcollection.internal.bean.RawEvent
import org.json.JSONObject

/**
 * Event bean describes all necessary parameters for an event
 */
class IGGEvent(name: String, value: JSONObject) : RawEvent(name, value) {

}
