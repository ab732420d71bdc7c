package kr.co.callalin.toy.api.result;

import java.util.List;

import kr.co.callalin.android.sns.NPAuthUser;
import kr.co.callalin.mdev.reflect.NXClassInfo;

/** A friends list's result: the friends, and whether another page can be asked for. */
public class NXToyFriendsResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyFriendsResult() {
    }

    public static class ResultSet extends NXClassInfo {
        public List<NPAuthUser> friends;
        public boolean hasNext;
    }
}
