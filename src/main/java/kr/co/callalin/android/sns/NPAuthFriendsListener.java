package kr.co.callalin.android.sns;

import java.util.List;

/**
 * One page of friends; hasNext tells whether another page can be asked for.
 */
public interface NPAuthFriendsListener {
	void onResult(int code, String info, boolean hasNext, List<NPAuthUser> list);
}
