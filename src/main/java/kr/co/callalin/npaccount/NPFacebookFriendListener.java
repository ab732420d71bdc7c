package kr.co.callalin.npaccount;

import kr.co.callalin.toy.api.result.NXToyResult;

/** The Facebook friend list, or the error that stopped it. */
public interface NPFacebookFriendListener {
    void onFacebookFriendListener(NXToyResult result, FacebookFriendInfo facebookFriendInfo);
}
