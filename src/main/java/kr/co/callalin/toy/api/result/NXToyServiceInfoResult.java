package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/** The service's info: nxkATL is the NX ID authentication level it needs. */
public class NXToyServiceInfoResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyServiceInfoResult() {
    }

    public static class ResultSet extends NXClassInfo {
        public int nxkATL;
    }
}
