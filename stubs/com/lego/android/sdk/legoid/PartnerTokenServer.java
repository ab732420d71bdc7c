// Stand-in for the LEGO account server's partner-token endpoint (a server that can't be had here): a small
// JDK HTTP server on loopback that answers GET /account/v1/partnertoken/EXPERIENCE.json with
// {"Token": ...} for the session cookie of the user signed in through the LEGO ID SDK stand-in, and 401
// for any other cookie.
package com.lego.android.sdk.legoid;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import kr.co.callalin.android.sns.legoid.NPLegoIdAccessToken;

public class PartnerTokenServer implements Closeable {
    private static final String PATH = "/account/v1/partnertoken/";

    private final HttpServer server;

    private PartnerTokenServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String experience = exchange.getRequestURI().getPath().substring(PATH.length()).replace(".json", "");
                JSONObject user = Cookies.session;
                String cookie = exchange.getRequestHeaders().getFirst("Cookie");
                if (user == null || !("LEGOSession=" + user.optString("PublicUserId")).equals(cookie)) {
                    exchange.sendResponseHeaders(401, -1);
                    exchange.close();
                    return;
                }
                String body = "{\"Token\":\"" + tokenFor(user.optString("PublicUserId"), experience) + "\"}";
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
    }

    /** The token this server issues to a user for an experience. */
    public static String tokenFor(String publicUserId, String experience) {
        return "partner-" + experience + "-" + publicUserId;
    }

    /** Starts a server on a free loopback port and points the SDK at it. */
    public static PartnerTokenServer start() throws IOException {
        PartnerTokenServer tokenServer = new PartnerTokenServer();
        tokenServer.server.start();
        System.setProperty(NPLegoIdAccessToken.PARTNER_TOKEN_URL_PROPERTY,
                "http://127.0.0.1:" + tokenServer.server.getAddress().getPort() + PATH);
        return tokenServer;
    }

    @Override
    public void close() {
        System.clearProperty(NPLegoIdAccessToken.PARTNER_TOKEN_URL_PROPERTY);
        server.stop(0);
    }
}
