package kr.co.callalin.toy.api.request.tools.crypt;

import java.nio.charset.StandardCharsets;

/**
 * Turns a request body into the bytes sent to the toy server and an answer back into text. The
 * toy server takes and gives plain UTF-8 JSON.
 */
public class NXToyCrypt {

    public byte[] encode(String body) {
        return body.getBytes(StandardCharsets.UTF_8);
    }

    public String decode(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
