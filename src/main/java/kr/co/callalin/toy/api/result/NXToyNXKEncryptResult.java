package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/** The encrypted value that a NX ID page takes. */
public class NXToyNXKEncryptResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyNXKEncryptResult() {
    }

    public static class ResultSet extends NXClassInfo {
        public String encrypt;
    }
}
