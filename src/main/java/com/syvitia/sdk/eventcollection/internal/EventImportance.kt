package com.syvitia.sdk.eventcollection.internal

/**
 * An event's registered importance. With an escalation added it gives the packet level 1 to 9,
 * one bit each in the levels mask (0x1ff); UNDEFINED events are not sent.
 */
enum class EventImportance(val value: Int) {
    /**
     * Values 1, 4 and 7, plus an escalation of 0 to 2, cover levels 1 to 9 without overlap.
     */
    BASIC(1),
    IMPORTANT(4),
    CRUCIAL(7),
    UNDEFINED(0)
}
