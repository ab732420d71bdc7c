/*
 * Runs one HTTP request and hands its answer to an NXHttpURLRequestDelegate. The constructor fixes
 * the method, url and timeout, and setHeader collects request headers in insertion order. exec
 * opens the connection, applies the headers, reads the status and body, then calls onComplete; an
 * IOException at any step goes to onError instead. read streams the body in 8 KB chunks and
 * reports each one to onDataReceive, with a percentage when Content-Length is known.
 */
package kr.co.callalin.mdev.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import kr.co.callalin.mdev.log.NXLog;

/**
 * One HTTP request over HttpURLConnection. exec runs it on the calling thread (callers start it
 * on a thread of their own) and answers through the delegate: onDataReceive per chunk, then
 * onComplete, or onError alone when no answer came.
 */
public class NXHttpURLRequest {
    private static final int DEFAULT_TIMEOUT_MS = 30000;

    private final String method;
    private final NXHttpURLRequestDelegate delegate;
    private final String url;
    private final int timeoutSec;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    /**
     * timeoutSec: connect and read timeout in seconds; 0 or less keeps the default of 30 s.
     */
    public NXHttpURLRequest(String method, NXHttpURLRequestDelegate delegate, String url, int timeoutSec) {
        this.method = method;
        this.delegate = delegate;
        this.url = url;
        this.timeoutSec = timeoutSec;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void exec() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Seconds become milliseconds. For example, 15 gives 15000 ms for both the connect and
            // the read timeout, while 0 or -1 gives 30000.
            int timeout = timeoutSec > 0 ? timeoutSec * 1000 : DEFAULT_TIMEOUT_MS;
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod(method);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }

            NXHttpURLRequestResult result = new NXHttpURLRequestResult();
            // getResponseCode sends the request and blocks until the status line arrives. If it
            // fails, control goes to the IOException handler and onComplete does not run.
            result.httpStatus = connection.getResponseCode();
            result.bErr = result.httpStatus < 200 || result.httpStatus >= 300;
            if (result.bErr) {
                result.errmsg = connection.getResponseMessage();
            }
            // A non-2xx body comes on the error stream. getErrorStream returns null when the
            // server sent no body, and read then yields an empty array.
            InputStream in = result.bErr ? connection.getErrorStream() : connection.getInputStream();
            result.bytes = read(in, connection.getContentLength());
            NXLog.debug("NXHttpURLRequest " + method + " " + url + " -> " + result.httpStatus);
            delegate.onComplete(result);
        } catch (IOException e) {
            NXLog.error("NXHttpURLRequest " + method + " " + url + ": " + e);
            delegate.onError(e);
        } finally {
            // disconnect runs after whichever delegate callback was made, so the delegate has the
            // answer before the connection is released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private byte[] read(InputStream in, int contentLength) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                // Progress uses long arithmetic so that size times 100 cannot overflow an int. For
                // example, 4096 of 8192 bytes gives 50; without a positive Content-Length the
                // value is -1.
                int progress = contentLength > 0 ? (int) (out.size() * 100L / contentLength) : -1;
                // The delegate receives the shared buffer, which is valid only up to read bytes
                // and is overwritten on the next pass of the loop.
                delegate.onDataReceive(buffer, read, progress);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
