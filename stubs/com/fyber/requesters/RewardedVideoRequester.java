// Stand-in for the offer-wall SDK's rewarded-video requester (ad service that can't be had): no
// ad is ever available unless a test sets availableIntent; it keeps the parameters it is given.
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fyber.Fyber;
import com.fyber.FyberRuntime;
import com.fyber.ads.AdFormat;
import com.fyber.offerwall.Credentials;

import java.util.HashMap;
import java.util.Map;

public class RewardedVideoRequester {
    /** Test hook: the ad intent the next requests answer with. */
    public static Intent availableIntent;
    /** The parameters of the last request. */
    public static Map<String, String> lastParameters;

    private final RequestCallback callback;
    private final Map<String, String> parameters = new HashMap<>();

    private RewardedVideoRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static RewardedVideoRequester create(RequestCallback callback) {
        return new RewardedVideoRequester(callback);
    }

    public RewardedVideoRequester addParameters(Map<String, String> parameters) {
        if (parameters != null) {
            this.parameters.putAll(parameters);
        }
        return this;
    }

    /** Answers the callback: SDK_NOT_STARTED before Fyber.start(), then the intent or no ad. */
    public void request(Context context) {
        lastParameters = parameters;
        answer(callback, AdFormat.REWARDED_VIDEO, availableIntent);
    }

    /** Calls back on the main thread, as the SDK does. */
    static void answer(final RequestCallback callback, final AdFormat format, final Intent intent) {
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                if (Fyber.getConfigs().credentials == Credentials.EMPTY) {
                    callback.onRequestError(RequestError.SDK_NOT_STARTED);
                } else if (intent != null) {
                    callback.onAdAvailable(intent);
                } else {
                    callback.onAdNotAvailable(format);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            answer.run();
        } else {
            FyberRuntime.mainHandler.post(answer);
        }
    }
}
