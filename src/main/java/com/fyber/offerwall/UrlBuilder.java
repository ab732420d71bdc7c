/*
 * Builds a request URL from a base URL. Query parameters come from a static table of providers
 * keyed by small integer slots, plus per-instance extras, credentials and a request ID, and a
 * signature can be appended. The providers are created once at class load, so every builder shares
 * them and their values. Set extraParams, requestId and the three flags before calling buildUrl;
 * each call rebuilds the map from scratch.
 */
package com.fyber.offerwall;

import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.fyber.Fyber;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;

public final class UrlBuilder {
    public static final SparseArray providers;
    public final Credentials credentials;
    public final String baseUrl;
    public HashMap extraParams;
    public String requestId;
    public boolean includeSdkFeatures;
    public boolean includeLocation;
    public boolean signed;

    static {
        providers = new SparseArray<ParamProvider>(10);
        UrlBuilder.providers.put(6, new ExtraParams(0));
        UrlBuilder.providers.put(3, new DeviceParams(4));
        UrlBuilder.providers.put(4, new ExtraParams(1));
        UrlBuilder.providers.put(5, new DeviceParams(3));
        UrlBuilder.providers.put(2, new DeviceParams());
        UrlBuilder.providers.put(1, new DeviceParams(1));
        UrlBuilder.providers.put(9, new BaseParams());
        final SdkParams sdkParams = new SdkParams(0);
        final SdkParamsMap sdkParamsMap = new SdkParamsMap();
        sdkParamsMap.put("sdk_version", Fyber.RELEASE_VERSION_STRING);
        sdkParamsMap.put("platform", "android");
        sdkParamsMap.put("client", "sdk");
        // The feature list is joined with commas once at class load, so the value sent never
        // changes afterwards.
        sdkParamsMap.put("sdk_features", TextUtils.join(",", SdkParams.features));
        sdkParams.params = (HashMap<String, String>)sdkParamsMap;
        UrlBuilder.providers.put(0, sdkParams);
        UrlBuilder.providers.put(8, new SdkParams(1));
        final DeviceParams deviceParams = new DeviceParams(0);
        (deviceParams.params = new HashMap<String, String>(2)).put("timezone_id", TimeZone.getDefault().getID());
        UrlBuilder.providers.put(7, deviceParams);
    }

    public UrlBuilder(final String baseUrl, final Credentials credentials) {
        this.includeSdkFeatures = false;
        this.includeLocation = false;
        this.signed = false;
        this.baseUrl = baseUrl;
        this.credentials = credentials;
    }

    public final String buildUrl() {
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        putParams(6, hashMap);
        // Later puts replace earlier keys: extras override slot 6 but are themselves overridden by
        // appid, uid and any provider key of the same name.
        if (this.extraParams != null && !this.extraParams.isEmpty()) {
            hashMap.putAll(this.extraParams);
        }
        hashMap.put("appid", this.credentials.appId);
        hashMap.put("uid", this.credentials.uid);
        putParams(0, hashMap);
        putParams(2, hashMap);
        putParams(1, hashMap);
        putParams(8, hashMap);
        putParams(7, hashMap);
        putParams(9, hashMap);
        // includeSdkFeatures adds slot 3 and includeLocation adds slot 4, the orientation
        // provider; every other registered slot is queried on every build.
        if (this.includeSdkFeatures) {
            putParams(3, hashMap);
        }
        if (this.includeLocation) {
            putParams(4, hashMap);
        }
        putParams(5, hashMap);
        if (StringUtils.notNullNorEmpty(this.requestId)) {
            hashMap.put("request_id", this.requestId);
        }
        final Uri.Builder buildUpon = Uri.parse(this.baseUrl).buildUpon();
        // HashMap iteration means the order of query parameters is not fixed; null values are sent
        // as empty strings.
        for (final Map.Entry<String, String> entry : hashMap.entrySet()) {
            final String key = entry.getKey();
            buildUpon.appendQueryParameter(key, (entry.getValue() == null) ? "" : entry.getValue());
        }
        if (this.signed) {
            final String secretKey = this.credentials.secretKey;
            if (StringUtils.notNullNorEmpty(secretKey)) {
                // Sorted "key=value&" pairs followed by the secret key.
                String query = "";
                // Keys are sorted by TreeSet, so appid=7 and uid=u give appid=7&uid=u&, and the
                // secret key is appended before signing. Values are unencoded here, and the
                // signature parameter is not part of the signed text.
                final Iterator<Object> keyIterator = new TreeSet<Object>(hashMap.keySet()).iterator();
                while (keyIterator.hasNext()) {
                    final String key = (String)keyIterator.next();
                    String value;
                    if ((value = hashMap.get(key)) == null) {
                        value = "";
                    }
                    query = query + key + "=" + value + "&";
                }
                buildUpon.appendQueryParameter("signature", UrlSigner.sign(query + secretKey));
            }
            else {
                // With no secret key the URL is returned unsigned and only a debug message is
                // logged.
                FyberLogger.d("UrlBuilder", "It was impossible to add the signature, the SecretKey has not been provided");
            }
        }
        return buildUpon.build().toString();
    }

    /**
     * A slot with no provider is ignored; the provider's entries overwrite any existing keys in
     * hashMap.
     */
    public static void putParams(final int key, final HashMap hashMap) {
        final ParamProvider paramProvider = (ParamProvider)UrlBuilder.providers.get(key);
        if (paramProvider != null) {
            hashMap.putAll(paramProvider.getParams());
        }
    }
}
