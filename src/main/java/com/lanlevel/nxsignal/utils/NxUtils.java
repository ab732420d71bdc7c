/*
 * Holds static helpers used across the SDK. They convert org.json values to Java collections,
 * build URL-encoded query strings, drop null map values, hash strings to hex, detect a Unity
 * bridge class and read the application's manifest meta-data. The methods share no state and can
 * be called in any order.
 */
package com.lanlevel.nxsignal.utils;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lanlevel.nxsignal.logging.NxLogger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NxUtils {
    
    private static final String TAG = "NxUtils";
    
    /**
     * A null object gives an empty map. Values are stored as org.json returns them, so nested
     * objects and arrays stay JSON types. A key whose lookup throws is logged and left out.
     */
    public static Map<String, Object> convertJSONObjectToMap(JSONObject j) {
        Map<String, Object> map = new HashMap<String, Object>();
        
        if (j != null) {            
            for(Iterator<String> iter = j.keys(); iter.hasNext();) {
                try {
                    String key = iter.next();
                    map.put(key, j.get(key));
                } catch(JSONException e) {
                    NxLogger.error(TAG, "[convertJSONObjectToMap] Error %s ", e.getMessage());
                }
            }
        }
        
        return map;
    }
    
    /**
     * Goes through convertJSONArrayToList, so skipped elements and a null array carry over; a null
     * array gives an empty array.
     */
    public static String[] convertJSONArrayToArray(JSONArray j) {        
        return (String[]) convertJSONArrayToList(j).toArray(new String[0]);
    }
    
    public static List convertJSONArrayToList(JSONArray j) {
        List<String> list = new ArrayList<String>();
        
        // The null check sits in the loop condition, so a null array yields an empty list. An
        // element that getString rejects is logged and skipped.
        for (int i = 0; j != null && i < j.length(); i++) {
            try {
                list.add(j.getString(i));
            } catch(JSONException ex) {
                Logger.getLogger(NxUtils.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        
        return list;
    }
    
    /**
     * Joins URL-encoded key=value pairs with "&" in the map's iteration order; for example, {"a
     * b":"1"} gives "a+b=1". Entries with a null key or value, or whose encoding throws, are
     * logged and left out. The map itself must not be null.
     */
    public static String urlEncodeUTF8(Map<String,String> map) {
        StringBuilder sb = new StringBuilder();
        
        for (Map.Entry<String,String> entry : map.entrySet()) {
            try {
                Object key = entry.getKey();
                Object value = entry.getValue();
                if (key == null || value == null){
                    NxLogger.error(TAG, "[urlEncodeUTF8] Error null key or value  key=%s ", key);
                    continue;
                }
                String pair = String.format("%s=%s", URLEncoder.encode(key.toString(), "UTF-8"),URLEncoder.encode(value.toString(), "UTF-8"));
                // The separator goes in only before the second and later written pairs, so a
                // skipped entry leaves no stray "&".
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(pair);
                
            } catch (UnsupportedEncodingException uee) {
                NxLogger.error(TAG, "[urlEncodeUTF8] Error %s ", uee.getMessage());
                continue;
            } catch (Exception e){
                NxLogger.error(TAG, "[urlEncodeUTF8] Error %s ", e.getMessage());
                continue;
            }            
        }
        
        return sb.toString();
    }
    
    // Take a map and return a map with the nulls removed from the values and an optional list of keys removed
    public static Map clearNulls(Map m, List emptyKeysList){
        
        if(m == null)
            return null;

        Map retMap = new HashMap(m.size());
        // Keys are copied to an array first, so the loop reads a fixed key set.
        Object[] keys = m.keySet().toArray();
        
        for (int i = 0; i < keys.length; i ++){
            Object tempObj = m.get(keys[i]);
            
            if(tempObj != null){
                retMap.put(keys[i], tempObj);
            } else if(emptyKeysList != null){
                emptyKeysList.add(keys[i]);
            }
        }
      
        return retMap;
    }
    
    public static String generateUUID(){
        return UUID.randomUUID().toString();
    }
    
    /**
     * Class.forName loads and initializes the bridge class when it is present. Its absence is the
     * only signal used to treat the app as native Android.
     */
    public static boolean isUnity(){
        String className ="com.lanlevel.bridge.UnityCommunicator";
        boolean status =false;        
        try{
            Class.forName(className);
            NxLogger.verbose(TAG, "[isUnity] %s class found. This is an Unity Android app.", className);
            status = true; // Class exists.
            
        } catch(ClassNotFoundException e){
            // Class does not exists.
            NxLogger.verbose(TAG, "[isUnity] %s class not found. Assuming this is a native Android app now. %s", className, e.getMessage());
            status = false;
        }
        return status;
    }
    
    public static String getStackTraceAsString(Throwable throwable) {
        StringWriter result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        // printStackTrace writes the full trace, including causes, into the StringWriter, and its
        // text is returned.
        throwable.printStackTrace(printWriter);
        return result.toString();
    }

    public final static String md5(final String s) {
        try {
            //Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest

                    .getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // on devices with different defaults. A null s throws here.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // The mask turns the signed byte into 0 to 255; the byte 0x0A gives "a", which the
                // loop pads to "0a". The result therefore always has two hex digits per byte, 32
                // characters in all.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable; callers then get an empty string rather than an
        // exception.
        return "";
    }


    public static boolean isNullOrEmptyString(String str) {
        if (str == null || str.length() <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Matches the app id case-insensitively against a fixed table. A null, empty or unlisted id
     * keeps the default that is assigned first.
     */
    public static String createPartnerIdForAppId(String appId)
    {
        String partnerId = "map";

        if (isNullOrEmptyString(appId))
            return partnerId;

        if (appId.equalsIgnoreCase("dwu"))
        {
            partnerId = "xpec";
        }else if (appId.equalsIgnoreCase("returners")){
            partnerId = "ds";
        }else if (appId.equalsIgnoreCase("woh")){
            partnerId = "fuero";
        }else if (appId.equalsIgnoreCase("projectmr")){
            partnerId = "est";
        }else if (appId.equalsIgnoreCase("tfa")){
            partnerId = "particlecity";
        }else if (appId.equalsIgnoreCase("durango")){
            partnerId = "nexon";
        }else if (appId.equalsIgnoreCase("maplem")){
            partnerId = "nsc";
        }else if (appId.equalsIgnoreCase("boh")){
            partnerId = "popcorn";
        }else if (appId.equalsIgnoreCase("battlejack")){
            partnerId = "grandcru";
        }else {
            partnerId = "map";
        }

        return partnerId;
    }

    /**
     * Returns null when the package lookup fails. It can also return null when the manifest
     * declares no meta-data, since that is when ApplicationInfo.metaData is null. Callers that
     * call getString on the result directly depend on the bundle existing.
     */
    public static Bundle getMetadata(Activity activity) {
        Bundle bundle = null;
        try {
            Application application = activity.getApplication();
            PackageManager packageManager = application.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    application.getApplicationContext().getPackageName(),
                    PackageManager.GET_META_DATA
            );
            bundle = applicationInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            NxLogger.error(TAG, "[getMetadata] Failed to load meta-data: " + e.getMessage());
        }
        return bundle;
    }

    /**
     * A fixed string, not read from any build or package data.
     */
    public static String getSdkVersion(){
       return "3.0.8";
    }

}
