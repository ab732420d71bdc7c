/*
 * Performs one blocking HTTP request through HttpURLConnection with its default method. Cookies
 * are shared with the WebView CookieManager in both directions, and the status, header map and
 * UTF-8 body are stored in the fields. Call connect once after the string constructor; connected
 * becomes true only when the whole exchange and the cookie storage succeed. The second constructor
 * only fills the fields for a prebuilt result, with url holding a JSONObject and headers a String.
 * connect and applyCookiesFromHeader cast these to URL and Map, so they cannot run on such an
 * object.
 */
package com.fyber.offerwall;

import android.net.Uri;
import android.webkit.CookieManager;

import com.fyber.utils.FyberLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class HttpConnection
{
    public final Object url;
    public String body;
    public Object headers;
    public int responseCode;
    public boolean connected;
    
    public HttpConnection(final String s) {
        try {
            this.connected = false;
            final Uri parse = Uri.parse(s);
            this.url = new URL(parse.isRelative() && parse.getAuthority() == null ? "http://" + s : (parse.isRelative() ? parse.buildUpon().scheme("http").build() : parse).toString());
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    public HttpConnection(final int responseCode, final JSONObject url, final String body, final String headers, final boolean connected) {
        this.responseCode = responseCode;
        this.url = url;
        this.body = body;
        this.headers = headers;
        this.connected = connected;
    }
    
    public void connect() {
        try {
            final HttpURLConnection httpURLConnection = (HttpURLConnection)((URL)this.url).openConnection();
            try {
            // Cookies the WebView holds for this host name go out with the request.
            final String cookie = CookieManager.getInstance().getCookie(((URL)this.url).getHost());
            if (cookie != null && !cookie.isEmpty()) {
                httpURLConnection.addRequestProperty("Cookie", cookie);
            }
            try {
                this.responseCode = httpURLConnection.getResponseCode();
            }
            catch (IOException ex) {
                FyberLogger.i("HttpConnection", ex.getMessage());
                // The first IOException is logged and the status is read once more; a second
                // failure propagates.
                this.responseCode = httpURLConnection.getResponseCode();
            }
            this.headers = Collections.unmodifiableMap((Map<?, ?>)httpURLConnection.getHeaderFields());
            InputStream inputStream;
            try {
                inputStream = httpURLConnection.getInputStream();
            }
            catch (IOException ex2) {
                // Status codes of 400 and above make getInputStream throw, so the error body is
                // read instead; that stream can be null, which gives an empty body.
                inputStream = httpURLConnection.getErrorStream();
            }
            String body;
            if (inputStream != null) {
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final byte[] b = new byte[1024];
                try {
                while (true) {
                    final int read = inputStream.read(b);
                    // read returns -1 at end of stream, and since the buffer is never empty, that
                    // is what ends the loop.
                    if (read <= 0) {
                        break;
                    }
                    byteArrayOutputStream.write(b, 0, read);
                }
                }
                finally {
                    inputStream.close();
                }
                byteArrayOutputStream.close();
                body = byteArrayOutputStream.toString("UTF-8");
            }
            else {
                body = "";
            }
            this.body = body;
            synchronized (this) {
                // Both cookie header forms are stored, under the full URL rather than the host
                // name used when sending.
                this.applyCookiesFromHeader("Set-Cookie");
                this.applyCookiesFromHeader("Set-Cookie2");
            }
            }
            finally {
                // The connection is released even when reading or cookie storage fails, and in
                // that case connected stays false.
                httpURLConnection.disconnect();
            }
            this.connected = true;
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    
    public void applyCookiesFromHeader(final String s) {
        // An absent header does nothing; otherwise every value is stored and the cookie store is
        // flushed once at the end.
        final List list = (List)((Map)this.headers).get(s);
        if (list != null) {
            final CookieManager instance = CookieManager.getInstance();
            for (final String cookie : (List<String>)list) {
                instance.setCookie(((URL)this.url).toString(), cookie);
            }
            instance.flush();
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is erased, so the original checked exception is thrown as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(t).
        throw (T)thrown;
    }
}
