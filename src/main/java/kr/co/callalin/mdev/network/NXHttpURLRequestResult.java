package kr.co.callalin.mdev.network;

public class NXHttpURLRequestResult {
    /** True when the status is not 2xx; errmsg then holds the status line's message. */
    public boolean bErr;
    public int httpStatus;
    public String errmsg;
    public byte[] bytes;
}
