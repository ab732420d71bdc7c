/*
 * Builds a Volley request that puts its params into the URL query for GET and into the form body
 * for other methods, sends the caller's headers, and parses the reply as a JSON object. The query
 * is built before the super constructor fixes the URL, while for other methods Volley reads
 * getParams to encode the body. A reply that is not valid JSON, or that names an unknown charset,
 * reaches the error listener as a ParseError.
 */
package com.callalin.platform.store.internal;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A Volley request that sends its params form-encoded (in the query for GET, in the body
 * otherwise) with the given headers, and reads a JSON object back.
 */
public class JsonRequest extends Request<JSONObject> {
    private final Map<String, String> headers;
    private final Map<String, String> params;
    private final Response.Listener<JSONObject> listener;

    public JsonRequest(int method, String url, Map<String, String> headers, Map<String, String> params,
                       Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, method == Method.GET ? withQuery(url, params) : url, errorListener);
        this.headers = headers;
        this.params = params;
        this.listener = listener;
    }

    private static String withQuery(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder query = new StringBuilder(url).append('?');
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Adds a separator before every pair except the first by checking whether the last
                // character is still the '?'. For example, {a=1, b=x y} gives url?a=1&b=x+y.
                if (query.charAt(query.length() - 1) != '?') {
                    query.append('&');
                }
                // Keys and values are form-encoded, and a null value becomes an empty one, giving
                // "key=".
                query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes the body with the charset from Content-Type, or with UTF-8 when none is
            // given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
