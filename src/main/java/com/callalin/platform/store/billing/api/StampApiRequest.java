/*
 * Shared transport for the stamp API calls. Each request builds a URL from the store's server
 * scheme and domain, an API version and an API name, sends the form parameters through a Volley
 * JsonRequest, and relays the outcome to a Callback. Each instance is both the success and the
 * error listener for its own request, and it keeps the caller's callback for that purpose. Server
 * error bodies are parsed into StampApiError, and failures raised while the request is being set
 * up go to the same callback instead of being thrown.
 */
package com.callalin.platform.store.billing.api;

import androidx.collection.ArrayMap;

import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.internal.JsonRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StampApiRequest implements Listener<JSONObject>, ErrorListener {
    private final static String TAG = "StampApiRequest";

    /**
     * onResponse gets the parsed JSON body; onError gets a StampApiError built from a local check,
     * a caught exception or the HTTP failure.
     */
    public interface Callback {
        void onResponse(JSONObject obj);
        void onError(StampApiError error);
    }

    private Callback callback;

    /**
     * The form the request classes use: API version sdk/v1 and null headers, which makes the
     * constructor add its default headers.
     */
    static void request(int method, String apiName, Map<String, String> postParams, Callback callback) {
        request(method, apiName, postParams, "sdk/v1", null, callback);
    }

    static void request(int method, String apiName, Map<String, String> postParams,
                        String apiVersion,
                        Map<String, String> headers,
                        Callback callback) {
        // The constructor does all the work, so any Exception or Error it throws becomes an
        // UnknownError for the callback instead of reaching the caller.
        try {
            new StampApiRequest(method, apiName, postParams, apiVersion, headers, callback);
        } catch (Exception e) {
            Logger.d(TAG, "StampApi exception:" + e.toString());

            StampApiError error = new StampApiError(
                    Constants.ErrorCode.UnknownError.getValue(),
                    e.getMessage(),
                    e.toString());
            if (callback != null)
                callback.onError(error);
        } catch (Error e) {
            Logger.d(TAG, "StampApi error:" + e.toString());

            StampApiError error = new StampApiError(
                    Constants.ErrorCode.UnknownError.getValue(),
                    e.getMessage(),
                    e.toString());
            if (callback != null)
                callback.onError(error);
        }
    }

    public StampApiRequest(final int method, final String apiName,
                    final Map<String, String> postParams,
                    final String apiVersion,
                    final Map<String, String> headers,
                    final Callback callback) {
        // Before the store is initialized no request is sent; the error reaches the callback
        // synchronously and the callback field stays unset.
        if (!NexonStore.isInitialized()) {
            if (callback != null) {
                Constants.ErrorCode errorCode = Constants.ErrorCode.BillingIabNotInitializedError;

                StampApiError error = new StampApiError(errorCode.getValue(),
                                                        errorCode.getMessage(),
                                                        errorCode.getMessage());
                callback.onError(error);
            }
            return;
        }

        // Stored before the request is queued, because this object is the listener that later
        // reads it.
        this.callback = callback;

        String url = new StringBuilder()
                .append(NexonStore.getServerScheme())
                .append("://")
                .append(NexonStore.getServerDomain())
                .append("/")
                .append(apiVersion)
                .append("/")
                .append(apiName)
                .toString();

        // Supplied headers replace the defaults entirely, so a caller passing headers gets no form
        // content type or ticket header unless it adds them.
        Map<String, String> httpHeaders = headers;
        if(httpHeaders==null){
            httpHeaders = new ArrayMap<>();
            httpHeaders.put("Content-Type", "application/x-www-form-urlencoded");
            httpHeaders.put("X-Toy-Ticket", NexonStore.getTicket());
        }

        JsonRequest jsonRequest = new JsonRequest(
                method,
                url,
                httpHeaders,
                postParams,
                this,
                this);

        // A new Volley queue is created for every request, using the store's application context.
        RequestQueue requestQueue = Volley.newRequestQueue(NexonStore.getApplicationContext());
        requestQueue.add(jsonRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        StampApiError obj;
        String serverResponse = null;

        try {
            // A response with a status other than 200 is read as a server error body carrying
            // error_code, error and error_description; a missing response, or a 200 one, becomes
            // NetworkError.
            if (error.networkResponse != null && error.networkResponse.statusCode != 200) {
                serverResponse = new String(error.networkResponse.data, "utf-8");
                JSONObject errorResponse = new JSONObject(serverResponse);
                obj = new StampApiError(
                        errorResponse.getInt("error_code"),
                        errorResponse.getString("error"),
                        errorResponse.getString("error_description"));
            } else {
                obj = new StampApiError(
                        Constants.ErrorCode.NetworkError.getValue(),
                        error.getMessage(),
                        error.toString());
            }
        } catch (JSONException e) {
            // A body that is not JSON, or lacks one of the three keys, is reported as
            // InternalParseError.
            Logger.d(TAG, "server response string:" + serverResponse + "  exception:" + e.toString());
            obj = new StampApiError(
                    Constants.ErrorCode.InternalParseError.getValue(),
                    e.getMessage(),
                    e.toString());
        } catch (UnsupportedEncodingException e) {
            Logger.d(TAG, "server response string:" + serverResponse + "  exception:" + e.toString());
            obj = new StampApiError(
                    Constants.ErrorCode.InternalParseError.getValue(),
                    e.getMessage(),
                    e.toString());
        }

        Logger.d(TAG, "*** [ error response ]:" + obj.toString());
        // A null callback is tolerated here; the error is then only logged.
        if (callback != null)
            this.callback.onError(obj);
    }

    @Override
    public void onResponse(JSONObject obj) {
        Logger.d(TAG, "*** [ response ]:" + obj.toString());
        if (callback != null)
            this.callback.onResponse(obj);
    }
}
