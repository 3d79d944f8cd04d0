/*
 * Keeps the event definitions read from the raw drarizo resource and answers importance lookups by
 * name. loadEvents must run before getImportance returns anything useful, because an unloaded
 * registry reports every name as UNDEFINED. One shared instance, created lazily under a lock, is
 * used by the hub client.
 */
package com.syvitia.sdk.eventcollection.internal.events

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.syvitia.sdk.eventcollection.internal.EventImportance
import com.syvitia.util.DeviceUtil
import org.json.JSONObject

class EventRegistry {
    /**
     * Filled only by loadEvents. Calling it twice appends the entries again, and lookups return
     * the first match.
     */
    private val events = ArrayList<EventDefinition>()

    fun loadEvents(context: Context) {
        try {
            // 读取 res/raw/drarizo.json 配置文件
            val inputStream = context.resources.openRawResource(
                context.resources.getIdentifier("drarizo", "raw", DeviceUtil.getAppPackageName(context))
            )
            // Reads the whole file in one call sized by available(); a large or partially readable
            // stream may be cut short. The stream is closed once read.
            val bytes = ByteArray(inputStream.available())
            inputStream.use { it.read(bytes) }
            val content = String(bytes)
            // 将配置内容转化成 event 数组
            val eventsArray = JSONObject(content)
                .getJSONObject("EventCollection")
                .getJSONArray("events")
            // 遍历数组， 解析数组每个对象内容
            for (i in 0 until eventsArray.length()) {
                // Per-entry guard: an entry that is not an object or lacks a name is logged and
                // skipped, and loading continues.
                try {
                    val dic = eventsArray.getJSONObject(i)
                    val name = dic.getString("name")
                    val importance = parseImportance(dic)
                    if (importance == EventImportance.UNDEFINED) {
                        Log.e(TAG, "$dic, Importance 配置异常 ,请检测 /res/raw/DRARIZO.json 配置")
                        // An unrecognised importance ends the whole load, so entries after it are
                        // never added, while earlier ones stay.
                        return
                    }
                    val eventObject = EventDefinition(name, importance)
                    Log.i(TAG, "event:(" + eventObject.name + "," + eventObject.getImportance() + ")")
                    events.add(eventObject)
                } catch (e: Exception) {
                    Log.e(TAG, "请检测 /res/raw/DRARIZO.json 配置", e)
                }

            }
        } catch (e: Exception) {
            Log.e(TAG, "请检测 /res/raw/DRARIZO.json 配置", e)
        }
    }

    fun getImportance(name: String): EventImportance {
        for (event in events) {
            // The match is exact and case-sensitive.
            if (TextUtils.equals(name, event.name)) {
                Log.i(TAG, "find event:(" + event.name + "," + event.getImportance() + ")")
                return event.getImportance()
            }
        }
        Log.e(TAG, "未找到 event:" + name + " 的相关配置，请检测 /res/raw/DRARIZO.json 配置")
        return EventImportance.UNDEFINED
    }

    private fun parseImportance(dic: JSONObject): EventImportance {
        // Only the three exact lowercase strings map to a level. A missing key or any other
        // spelling, such as "Crucial", gives UNDEFINED.
        var importance = EventImportance.UNDEFINED
        try {
            when (dic.getString("importance")) {
                "crucial" -> importance = EventImportance.CRUCIAL
                "important" -> importance = EventImportance.IMPORTANT
                "basic" -> importance = EventImportance.BASIC
                else -> importance = EventImportance.UNDEFINED
            }
        } catch (e: Exception) {
            Log.e(TAG, "", e)
        }
        return importance
    }

    companion object {
        private const val TAG = "Events"

        private var instance: EventRegistry? = null

        @Synchronized
        fun getSharedInstance(): EventRegistry {
            // Created lazily on the first call; the lock keeps concurrent first calls from
            // creating two instances.
            if (instance == null) {
                instance = EventRegistry()
            }
            return instance!!
        }
    }

}
