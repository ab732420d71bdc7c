/*
 * Carries the friends list that NPAccount.fbGetFriends hands its listener when the Facebook call
 * succeeds.
 */
package kr.co.callalin.npaccount;

import java.util.List;

import kr.co.callalin.android.sns.NPAuthUser;

/** The player's Facebook friends. */
public class FacebookFriendInfo {
    public List<NPAuthUser> friends;

    public FacebookFriendInfo(List<NPAuthUser> friends) {
        this.friends = friends;
    }
}
