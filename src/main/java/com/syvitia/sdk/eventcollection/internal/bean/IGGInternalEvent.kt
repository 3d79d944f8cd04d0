/*
 * A RawEvent subtype that keeps its name, JSON value and creation time.
 */
package com.syvitia.sdk.eventcollection.internal.bean

import org.json.JSONObject

class IGGInternalEvent(name: String, value: JSONObject) : RawEvent(name, value)
