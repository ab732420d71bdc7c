/*
 * Sends one JSON POST per call and reads the whole reply into a byte array; every connection
 * setting is applied before the body is written, and the finally block disconnects whether the
 * call returns or throws.
 */
package kr.co.callalin.toy.api.request.tools.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a request body to the toy server and returns the answer's body. An HTTP status other than
 * 200 is thrown as an IOException, as is a failed connection.
 */
public class NXToyNetwork {

    /**
     * Used as both the connect and the read timeout, so a stall in either phase ends the call with
     * an IOException.
     */
    private static final int TIMEOUT_MS = 15000;

    public byte[] post(String url, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // Only 200 is accepted, so any other status, including 201 or 204, throws before the
            // body is read.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // read returns -1 at end of stream, and each pass copies only the n bytes read, so
                // a short last chunk adds no stale bytes.
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toByteArray();
            }
        } finally {
            connection.disconnect();
        }
    }
}
