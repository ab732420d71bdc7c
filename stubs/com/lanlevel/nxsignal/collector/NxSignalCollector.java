// Stand-in for the NxSignal analytics server (the collector behind the SDK's default hosts, which
// can't be had here): a small JDK HTTP server on loopback and a free port. It answers
// <base>v1/<app_id>/api/create_sig with a signature made from the request's api_key and
// nexon_device_id, accepts api/raw batches whose events all carry a signature it issued, and
// stores what api/raw and api/error receive. The manifest meta-data NxSignalServerUrl (set to
// getUrl()) points the SDK at it.
package com.lanlevel.nxsignal.collector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NxSignalCollector {
    private final HttpServer server;
    private final Set<String> issuedSignatures = new HashSet<>();
    private final List<JSONObject> batches = new ArrayList<>();
    private final List<JSONObject> errors = new ArrayList<>();
    private int rawRequests = 0;
    /** Test hook: the status api/raw answers with; 200 stores the batch, anything else does not. */
    public volatile int rawStatus = 200;

    private NxSignalCollector() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public static NxSignalCollector start() throws IOException {
        NxSignalCollector collector = new NxSignalCollector();
        collector.server.start();
        return collector;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL to give the SDK as its server URL. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** How many api/raw requests came, whatever was answered. */
    public synchronized int getRawRequests() {
        return rawRequests;
    }

    /** The stored api/raw batches ({nxa, nxenv, e, nxv}), oldest first. */
    public synchronized List<JSONObject> getBatches() {
        return new ArrayList<>(batches);
    }

    /** The events of all stored batches, oldest first. */
    public synchronized List<JSONObject> getEvents() {
        List<JSONObject> events = new ArrayList<>();
        for (JSONObject batch : batches) {
            JSONArray e = batch.optJSONArray("e");
            for (int i = 0; e != null && i < e.length(); i++) {
                events.add(e.optJSONObject(i));
            }
        }
        return events;
    }

    /** The stored api/error reports, oldest first. */
    public synchronized List<JSONObject> getErrors() {
        return new ArrayList<>(errors);
    }

    /** Waits until at least count events are stored, or the timeout passes; returns the events. */
    public synchronized List<JSONObject> awaitEvents(int count, long timeoutMillis) throws InterruptedException {
        // Counted in steps rather than read from the clock, which Robolectric may hold still.
        for (long waited = 0; getEvents().size() < count && waited < timeoutMillis; waited += 20) {
            wait(20);
        }
        return getEvents();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status;
        String answer;
        try {
            JSONObject body = new JSONObject(readBody(exchange.getRequestBody()));
            synchronized (this) {
                if (path.endsWith("/api/create_sig")) {
                    String apiKey = body.optString("api_key", null);
                    String deviceId = body.optString("nexon_device_id", null);
                    if (apiKey == null || deviceId == null) {
                        status = 400;
                        answer = new JSONObject().put("error", "api_key and nexon_device_id are required").toString();
                    } else {
                        String sig = sha256(apiKey + ":" + deviceId);
                        issuedSignatures.add(sig);
                        status = 200;
                        answer = new JSONObject().put("sig", sig).toString();
                    }
                } else if (path.endsWith("/api/raw")) {
                    rawRequests++;
                    status = rawStatus;
                    JSONArray events = body.getJSONArray("e");
                    for (int i = 0; i < events.length(); i++) {
                        if (!issuedSignatures.contains(events.getJSONObject(i).optString("signature"))) {
                            status = 401;
                        }
                    }
                    if (status == 200) {
                        batches.add(body);
                        notifyAll();
                    }
                    answer = new JSONObject().put("status", status).toString();
                } else if (path.endsWith("/api/error")) {
                    errors.add(body);
                    status = 200;
                    answer = new JSONObject().put("status", status).toString();
                } else {
                    status = 404;
                    answer = "{}";
                }
            }
        } catch (JSONException e) {
            status = 400;
            answer = "{}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
