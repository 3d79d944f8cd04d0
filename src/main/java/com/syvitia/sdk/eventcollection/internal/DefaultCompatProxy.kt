package com.syvitia.sdk.eventcollection.internal

import com.syvitia.sdk.DRARIZO
import com.syvitia.sdk.account.IGGSession
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy

/**
 * The ids of the running SDK: the current session's IGG id and the game id.
 */
class DefaultCompatProxy : IGGEventCollectionCompatProxy {
    override fun getIGGID(): String? {
        // Null when there is no current session, so a packet can carry no IGG id.
        return IGGSession.currentSession?.iggId
    }

    override fun getGameId(): String? {
        return DRARIZO.sharedInstance().gameId
    }
}
