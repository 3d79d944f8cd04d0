package com.syvitia.sdk.eventcollection.internal.bean

/**
 * value holds the lowercase string given to each constant, "game" or "sdk".
 */
enum class EventHubClientType(val value: String) {
    GAME("game"),
    SDK("sdk")
}
