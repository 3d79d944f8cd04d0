/*
 * Holds five user and device identifiers and writes them into a JSON object.
 */
package com.syvitia.sdk.eventcollection.internal.identity

import org.json.JSONObject

class IdentityInfo(
    var IGGID: String?,
    var gameId: String?,
    var uiid: String?,
    var udid: String?,
    var adid: String?
) {
    fun toJsonObject(): JSONObject {
        // A null field leaves its key out, since JSONObject.put with a null value removes the
        // mapping.
        return JSONObject().apply {
            put("iggid", IGGID)
            put("game_id", gameId)
            put("uiid", uiid)
            put("udid", udid)
            put("adid", adid)
        }
    }
}
