package com.syvitia.sdk.eventcollection

/**
 * Where a recorder's event packets go; the game hands one in for its events and one for the SDK's.
 */
interface IStreamService {
    fun write(packet: EventPacket)

    fun flush()

    fun purgeBuffer()
}
