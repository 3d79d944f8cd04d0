package com.syvitia.sdk.eventcollection.internal.bean

/**
 * The constructor argument is ignored, so value holds "GAME" or "SDK", not the lowercase strings.
 */
enum class EventHubClientType(value: String) {
    GAME("game"),
    SDK("sdk");

    var value: String = ""
        private set

    init {
        // The stored value is the constant's name, not the constructor argument.
        this.value = name
    }
}
