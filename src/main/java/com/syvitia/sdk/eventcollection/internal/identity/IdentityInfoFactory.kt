/*
 * Assembles an IdentityInfo from several sources. The IGGID and game id come from the proxy and
 * are null when no proxy is given. The install id, guest device id and advertising id are read
 * through DRARIZO.sharedInstance() and its application.
 */
package com.syvitia.sdk.eventcollection.internal.identity

import com.syvitia.sdk.AppInstallIdProvider
import com.syvitia.sdk.DRARIZO
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.util.DeviceUtil

class IdentityInfoFactory(
    val proxy: IGGEventCollectionCompatProxy?
) {
    private fun getIGGID(): String? {
        return proxy?.getIGGID()
    }

    private fun getGameId(): String? {
        return proxy?.getGameId()
    }

    private fun getUIID(): String? {
        val sdk = DRARIZO.sharedInstance()
        return AppInstallIdProvider(sdk.application).getAppInstallId()
    }

    private fun getADID(): String? {
        val sdk = DRARIZO.sharedInstance()
        return DeviceUtil.getAdvertisingId(sdk.application)
    }

    private fun getGuestDeviceId(): String? {
        val sdk = DRARIZO.sharedInstance()
        return sdk.deviceRegisterId.toGuestDeviceId()
    }

    /**
     * Each call queries every source again, so an identity created later reflects the values
     * current at that time.
     */
    fun createIdentity(): IdentityInfo {
        return IdentityInfo(
            IGGID = getIGGID(),
            gameId = getGameId(),
            uiid = getUIID(),
            udid = getGuestDeviceId(),
            adid = getADID()
        )
    }
}
