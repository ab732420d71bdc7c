/*
 * Adapts a runtime-permission callback to the same return path the other listeners use, packing
 * its three arguments into one result object under the captured call key.
 */
package kr.co.callalin.npaccount;

import kr.co.callalin.npaccount.listener.NPRuntimePermissionListener;
import kr.co.callalin.toy.api.result.NXToyRuntimePermissionResult;

final class NPAForCocos2dx$44 implements NPRuntimePermissionListener {
    final String val$callKey;
    
    NPAForCocos2dx$44(final String val$callKey) {
        this.val$callKey = val$callKey;
    }
    
    @Override
    public final void onResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        final NXToyRuntimePermissionResult nxToyRuntimePermissionResult = new NXToyRuntimePermissionResult();
        // The request code and both arrays are assigned as they arrive, so the permissions and
        // grant results stay index-aligned exactly as the platform reported them.
        nxToyRuntimePermissionResult.requestCode = requestCode;
        nxToyRuntimePermissionResult.permissions = permissions;
        nxToyRuntimePermissionResult.grantResults = grantResults;
        // Conversion runs only after all three fields are set, so the value sent back always
        // includes the full permission data.
        NPAForCocos2dx.returnResultToCocos(this.val$callKey, NPAForCocos2dx.getSharedGson().a(nxToyRuntimePermissionResult));
    }
}
