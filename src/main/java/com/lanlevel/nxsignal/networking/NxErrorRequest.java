/*
 * Builds a JSON error report and POSTs it to the API server on whichever thread runs it. The
 * constructor captures the message, code, server URL, app id and environment. `run` calls
 * `sendError`, which builds the body with `makePayload`, writes it to the connection and then
 * reads the response code. Failures are only logged, so nothing propagates to the caller.
 */
package com.lanlevel.nxsignal.networking;

import android.util.Log;

import com.lanlevel.nxsignal.utils.NxDeviceInfo;
import com.lanlevel.nxsignal.utils.NxUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class NxErrorRequest implements Runnable
{
    private static final String TAG = "NxErrorRequest";
    private String errorMessage;
    private String appId;
    private String environment;
    private String urlString;
    private int errorCode;


    public NxErrorRequest(String errorMessage, int errorCode, String urlString, String appId, String environment)
    {
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
        this.urlString = urlString;
        this.appId = appId;
        this.environment = environment;
    }

    /**
     * If any put throws JSONException, the fields added before it remain and that partial object
     * is still serialized and returned.
     */
    private String makePayload(String errorMessage, int errorCode, String appId, String environment)
    {
        String rValue = new String();
        JSONObject jsonObject = new JSONObject();

        try
        {
            jsonObject.put( "nxa", appId);
            jsonObject.put( "env", environment);
            jsonObject.put( "message", errorMessage);
            jsonObject.put( "code", errorCode);
            jsonObject.put( "sdk_version", NxUtils.getSdkVersion());
            jsonObject.put( "device_make", NxDeviceInfo.getInstance().getDeviceMake());
            jsonObject.put( "device_model", NxDeviceInfo.getInstance().getDeviceModel());
            // device_name is sent as an empty string rather than being looked up.
            jsonObject.put( "device_name", "");
            jsonObject.put( "os_platform", NxDeviceInfo.getInstance().getOSPlatform());
            jsonObject.put("os_name", NxDeviceInfo.getInstance().getOSName());


        } catch (JSONException je) {
            Log.e("LanleVel", "[" + "makePayload" + "] " + "JSONException occurred " + je.getLocalizedMessage());
        }

        rValue = jsonObject.toString();

        return rValue;
    }


    @Override
    public void run()
    {
        sendError();
    }


    public void sendError()
    {
        String payload  = makePayload(this.errorMessage, this.errorCode, this.appId, this.environment);

        HttpURLConnection connection = null;
        BufferedWriter writer = null;
        try {
            URL url = new URL(this.urlString + "api/error");
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);

            OutputStream os = connection.getOutputStream();
            // The payload is encoded as UTF-8 bytes before being written to the request body.
            writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(payload);
            writer.flush();
            // The finally block closes the writer again when an exception skips this line.
            writer.close();
            os.close();
            // Reading the answer is what sends the buffered request.
            connection.getResponseCode();
        } catch (IOException ioe) {
            // The IOException handler comes before the general Exception handler. The response
            // code itself is discarded, so an HTTP error status is neither logged nor retried.
            Log.e("LanleVel", "[" + "sendError" + "] " + "IOException occurred with error http request " + this.urlString  + " " +ioe.getLocalizedMessage());
        }
        catch (Exception e)
        {
            Log.e("LanleVel", "[" + "sendError" + "] " + "Exception occurred with error http request " + this.urlString + " " + e.getLocalizedMessage());
        }
        finally
        {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
            // The connection is released whether the request succeeded or threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
