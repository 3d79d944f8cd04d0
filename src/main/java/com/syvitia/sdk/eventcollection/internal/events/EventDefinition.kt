/*
 * Holds one configured event's name and importance, fixed at construction and built by the
 * registry.
 */
package com.syvitia.sdk.eventcollection.internal.events

import com.syvitia.sdk.eventcollection.internal.EventImportance

/***
 * drarizo.json 文件中单个 event 的配置内容
 */
class EventDefinition(val name: String , private val importance: EventImportance) {

    fun getImportance(): EventImportance {
        return importance
    }
}
