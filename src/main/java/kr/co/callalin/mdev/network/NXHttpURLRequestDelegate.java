package kr.co.callalin.mdev.network;

public interface NXHttpURLRequestDelegate {
    /** A chunk of the body as it arrives; progress is percent of Content-Length, -1 if unknown. */
    void onDataReceive(byte[] data, int length, int progress);

    /** The request failed before an HTTP answer came (no connection, I/O error). */
    void onError(Exception exception);

    /** The whole answer, whatever its HTTP status. */
    void onComplete(NXHttpURLRequestResult result);
}
