// Stand-in for the stamp billing server (the store's payment server, which can't be had here): a
// small JDK HTTP server on loopback that answers the store's sdk/v1/enter|issue|purchase|consume|
// cancel|restore requests (form-encoded, JSON back; errors as HTTP 400 with error_code, error and
// error_description) from its own state: the products it sells, the stamps it issued and the
// receipts it took. It also holds the app's vendor key pair: enter hands out the public key, and
// tests sign the vendor purchases they make with sign(). verify() is the game server's token check.
package com.callalin.platform.store.server;

import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StampServer implements Closeable {
    public static final int ISSUED = 10;
    public static final int PURCHASED = 20;
    public static final int CONSUMED = 30;
    public static final int VERIFIED = 40;
    public static final int CANCELED = 93;

    public static final int PRODUCT_NOT_FOUND = 3101;
    public static final int STAMP_NOT_FOUND = 3102;
    public static final int INVALID_RECEIPT = 3103;

    /** A stamp: one payment the server issued, with the parts it was issued with. */
    public static class Stamp {
        public final String stampId;
        public final String userId;
        public final String productId;
        public final String issueType;
        public final String servicePayload;
        public final String stampPayload;
        public volatile int status = ISSUED;
        public volatile String purchaseToken;
        public volatile String stampToken;

        Stamp(String stampId, String userId, String productId, String issueType, String servicePayload, String stampPayload) {
            this.stampId = stampId;
            this.userId = userId;
            this.productId = productId;
            this.issueType = issueType;
            this.servicePayload = servicePayload;
            this.stampPayload = stampPayload;
        }
    }

    /** An error answer. */
    private static class Refusal extends Exception {
        final int code;

        Refusal(int code, String error) {
            super(error);
            this.code = code;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final KeyPair vendorKeys;
    private final Set<String> products = ConcurrentHashMap.newKeySet();
    private final Map<String, Stamp> stamps = new LinkedHashMap<>();
    private final Map<String, String> receipts = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> lastRequests = new ConcurrentHashMap<>();

    private StampServer() throws IOException {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            vendorKeys = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/sdk/v1/", this::handle);
        server.setExecutor(executor);
    }

    /** Starts a server on a free loopback port and points the store at it. */
    public static StampServer start() throws IOException {
        StampServer stampServer = new StampServer();
        stampServer.server.start();
        NexonStore.setServer("http", "127.0.0.1:" + stampServer.server.getAddress().getPort());
        return stampServer;
    }

    @Override
    public void close() {
        NexonStore.setServer(null, null);
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- state that tests set and read ----

    public void addProduct(String productId) {
        products.add(productId);
    }

    /** The vendor's signature of a purchase's JSON, made with the app's key. */
    public String sign(String purchaseJson) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(vendorKeys.getPrivate());
            signature.update(purchaseJson.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized Stamp stamp(String stampId) {
        return stamps.get(stampId);
    }

    public synchronized List<Stamp> stamps() {
        return new ArrayList<>(stamps.values());
    }

    /** The game server's check of a stamp token: the product it pays for, once; else null. */
    public synchronized String verify(String stampToken) {
        for (Stamp stamp : stamps.values()) {
            if (stamp.status == CONSUMED && stampToken != null && stampToken.equals(stamp.stampToken)) {
                stamp.status = VERIFIED;
                return stamp.productId;
            }
        }
        return null;
    }

    /** The params (and the X-Toy-Ticket header) of the last request to an API, or null. */
    public Map<String, String> lastRequest(String api) {
        return lastRequests.get(api);
    }

    // ---- the API ----

    private void handle(HttpExchange exchange) throws IOException {
        String api = exchange.getRequestURI().getPath().substring("/sdk/v1/".length());
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        String ticket = exchange.getRequestHeaders().getFirst("X-Toy-Ticket");
        if (ticket != null) {
            params.put("X-Toy-Ticket", ticket);
        }
        lastRequests.put(api, params);
        try {
            JSONObject answer;
            synchronized (this) {
                answer = answer(api, params);
            }
            send(exchange, 200, answer);
        } catch (Refusal refusal) {
            JSONObject error = new JSONObject();
            try {
                error.put("error_code", refusal.code);
                error.put("error", refusal.getMessage());
                error.put("error_description", api + ": " + refusal.getMessage());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            send(exchange, api.matches("enter|issue|purchase|consume|cancel|restore") ? 400 : 404, error);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject answer(String api, Map<String, String> p) throws Refusal, JSONException {
        JSONObject result = new JSONObject();
        switch (api) {
            case "enter":
                require(p, "market_type", "client_id");
                result.put("public_key_data", publicKey());
                return result;
            case "issue": {
                require(p, "user_id", "product_id", "client_id", "issue_type");
                if (!products.contains(p.get("product_id"))) {
                    throw new Refusal(PRODUCT_NOT_FOUND, "product not found");
                }
                Stamp stamp = new Stamp(UUID.randomUUID().toString(), p.get("user_id"), p.get("product_id"),
                        p.get("issue_type"), p.get("service_payload"), p.get("stamp_payload"));
                stamps.put(stamp.stampId, stamp);
                JSONObject payload = new JSONObject();
                payload.put("stamp_id", stamp.stampId);
                payload.put("service_payload", decode(stamp.servicePayload));
                result.put("stamp_id", stamp.stampId);
                result.put("payload", Base64.getEncoder().encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8)));
                return result;
            }
            case "purchase": {
                require(p, "stamp_id", "purchase_data");
                Stamp stamp = find(p.get("stamp_id"));
                JSONObject data;
                try {
                    data = new JSONObject(decode(p.get("purchase_data")));
                } catch (JSONException e) {
                    throw new Refusal(INVALID_RECEIPT, "purchase data is not readable");
                }
                String token = data.optString("purchase_token");
                String receipt = data.optString("receipt");
                if (!stamp.productId.equals(data.optString("product_id")) || token.isEmpty()
                        || !verifies(receipt, data.optString("signature"))
                        || !stamp.productId.equals(new JSONObject(receipt).optString("productId"))) {
                    throw new Refusal(INVALID_RECEIPT, "receipt is invalid");
                }
                String usedBy = receipts.get(token);
                if (usedBy != null && !usedBy.equals(stamp.stampId) || stamp.status >= CONSUMED && stamp.status != CANCELED) {
                    throw new Refusal(Constants.ErrorCode.AlreadyConsumedReceipt.getValue(), "receipt already consumed");
                }
                if (stamp.status == CANCELED) {
                    throw new Refusal(Constants.ErrorCode.PurchaseCanceled.getValue(), "purchase canceled");
                }
                // A purchase sent again for the same receipt (a restore) is taken again.
                receipts.put(token, stamp.stampId);
                stamp.purchaseToken = token;
                stamp.status = PURCHASED;
                result.put("stamp_id", stamp.stampId);
                return result;
            }
            case "consume": {
                require(p, "stamp_id", "consume_type");
                Stamp stamp = find(p.get("stamp_id"));
                boolean restore = "restore".equals(p.get("consume_type"));
                if (stamp.status != (restore ? CONSUMED : PURCHASED)) {
                    throw new Refusal(Constants.ErrorCode.InvalidTransactionFlow.getValue(), "stamp is not " + (restore ? "consumed" : "purchased"));
                }
                stamp.status = CONSUMED;
                stamp.stampToken = UUID.randomUUID().toString();
                result.put("stamp_token", stamp.stampToken);
                result.put("product_id", new JSONArray().put(stamp.productId));
                return result;
            }
            case "cancel": {
                require(p, "stamp_id", "cancel_type");
                Stamp stamp = find(p.get("stamp_id"));
                if (stamp.status != ISSUED) {
                    throw new Refusal(Constants.ErrorCode.InvalidTransactionFlow.getValue(), "stamp is past issue");
                }
                stamp.status = CANCELED;
                return result;
            }
            case "restore": {
                require(p, "user_id", "market_type", "user_type");
                JSONArray list = new JSONArray();
                for (Stamp stamp : stamps.values()) {
                    if (stamp.userId.equals(p.get("user_id")) && stamp.status == CONSUMED) {
                        JSONObject item = new JSONObject();
                        item.put("tx_status", stamp.status);
                        item.put("stamp_id", stamp.stampId);
                        item.put("product_ids", new JSONArray().put(stamp.productId));
                        item.put("service_payload", stamp.servicePayload);
                        item.put("stamp_payload", stamp.stampPayload);
                        list.put(item);
                    }
                }
                result.put("restore_stamps", list);
                return result;
            }
            default:
                throw new Refusal(404, "no such API: " + api);
        }
    }

    private Stamp find(String stampId) throws Refusal {
        Stamp stamp = stamps.get(stampId);
        if (stamp == null) {
            throw new Refusal(STAMP_NOT_FOUND, "stamp not found");
        }
        return stamp;
    }

    private static void require(Map<String, String> p, String... names) throws Refusal {
        for (String name : names) {
            String value = p.get(name);
            if (value == null || value.isEmpty()) {
                throw new Refusal(Constants.ErrorCode.ParameterInvalidError.getValue(), name + " is missing");
            }
        }
    }

    private String publicKey() {
        return Base64.getEncoder().encodeToString(vendorKeys.getPublic().getEncoded());
    }

    private boolean verifies(String data, String signature) {
        try {
            PublicKey key = vendorKeys.getPublic();
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getMimeDecoder().decode(signature));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    private static String decode(String base64) {
        if (base64 == null) {
            return "";
        }
        try {
            return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static Map<String, String> parse(String form) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
