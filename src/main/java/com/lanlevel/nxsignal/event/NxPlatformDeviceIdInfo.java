/*
 * Pairs a platform device id with its type label ("aaid" or "custom"), as built by
 * NxSDKGeneratedValues.getOrCreatePlatformDeviceIdInfo.
 */
package com.lanlevel.nxsignal.event;

public final class NxPlatformDeviceIdInfo {

    private String id;
    private String idType;

    public NxPlatformDeviceIdInfo(String id, String idType) {
        this.id = id;
        this.idType = idType;
    }

    public final String getId() {
        return id;
    }

    public final String getIdType() {
        return idType;
    }
}
