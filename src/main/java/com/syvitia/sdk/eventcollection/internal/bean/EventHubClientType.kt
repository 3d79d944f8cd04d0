package com.syvitia.sdk.eventcollection.internal.bean

/**
 * value holds the lowercase string given to each constant, "game" or "sdk".
 */
enum class EventHubClientType(value: String) {
    GAME("game"),
    SDK("sdk");

    var value: String = ""
        private set

    init {
        // The stored value is the constructor argument.
        this.value = value
    }
}
