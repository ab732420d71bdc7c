/*
 * Runnable that builds a permission list from the stored string and asks npaInstance to add those
 * permissions, reporting back under its call key.
 */
package kr.co.callalin.npaccount;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class NPAForCocos2dx$36 implements Runnable {
    final String permsJson;
    final int type;
    final String callKey;

    NPAForCocos2dx$36(String permsJson, int type, String callKey) {
        this.permsJson = permsJson;
        this.type = type;
        this.callKey = callKey;
    }

    @Override
    public final void run() {
        ArrayList<String> arrayList = new ArrayList<String>();
        // Reads the "permissions" entry of the Map that a returns. The cast is unchecked, and a
        // missing entry gives null, which makes addAll throw a NullPointerException.
        List<String> list = (List<String>)NPAForCocos2dx.getSharedGson().a(this.permsJson, Map.class).get("permissions");
        arrayList.addAll(list);
        // The type value is passed through unchanged, and the result comes back through the nested
        // listener.
        NPAForCocos2dx.npaInstance().fbAddPermission(NPAForCocos2dx.instance.activity, arrayList, this.type, new NPAForCocos2dx$36$1(this));
    }
}
