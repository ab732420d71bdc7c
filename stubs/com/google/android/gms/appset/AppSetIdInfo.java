// Stand-in for Google Play services' App Set ID API (not available here): the ID and its scope.
package com.google.android.gms.appset;

public class AppSetIdInfo {
    private final String id;
    private final int scope;

    public AppSetIdInfo(String id, int scope) {
        this.id = id;
        this.scope = scope;
    }

    public String getId() {
        return id;
    }
}
