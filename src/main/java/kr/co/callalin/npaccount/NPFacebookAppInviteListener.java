/*
 * Callback for the outcome of a Facebook app invite request.
 */
package kr.co.callalin.npaccount;

import kr.co.callalin.toy.api.result.NXToyResult;

/** An app invite's result. */
public interface NPFacebookAppInviteListener {
    void onFacebookAppInviteListener(NXToyResult result);
}
