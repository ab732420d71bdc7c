/*
 * Models an error reply as a nested object holding a numeric code, a type string and a message.
 */
package kr.co.callalin.android.sns.nxnet.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

public class NPNXNetErrorResult extends NXClassInfo {

    public NXNetErrorResultSet error;

    public class NXNetErrorResultSet extends NXClassInfo {
        public int code;
        public String type;
        public String message;
    }
}
