package com.syvitia.sdk.eventcollection.bean

/**
 * How far the game raises an event above its registered importance; added to the importance to
 * give the packet level.
 */
enum class IGGEventEscalation(val value: Int) {
    /**
     * Values start at 0, so LEVEL_1 leaves the importance unchanged; CRUCIAL (7) plus LEVEL_3 (2)
     * gives level 9.
     */
    LEVEL_1(0),
    LEVEL_2(1),
    LEVEL_3(2)
}
