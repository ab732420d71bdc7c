/*
 * Looks up the device advertising ID from Google Play services and reports it through an
 * NPListener. getAdvertisingId runs the blocking lookup on a new thread and packs the ID or an
 * error text into an NXToyAdIdResult. It then posts the listener call to the main looper.
 * getAdvertisingIdAfterCaching wraps the listener so that a successful ID is saved in
 * NPCommonPrefCtl before the same result is passed on.
 */
package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyAdIdResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.listener.NPListener;

public class NXAdsUtil {
    public static void getAdvertisingId(final Context ctx, final NPListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // getAdvertisingIdInfo blocks and may not be called on the main thread, hence a separate
        // thread.
        final Thread getDataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // 90618 stays the code for every failure. That covers each caught exception and a
                // null Info, which leaves errorText empty. Only a non-null Info sets it to 0.
                int errorCode = 90618;
                String errorText = "";
                String adId = null;
                try {
                    AdvertisingIdClient.Info adInfo = null;
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
                    if (adInfo != null) {
                        adId = adInfo.getId();
                        errorCode = 0;
                        errorText = "success";
                    }
                } catch (IOException e) {
                    NXLog.debug("getAdvertisingId IOException:" + e.getMessage());
                    errorText = "getAdvertisingId IOException :" + e.getMessage();
                } catch (GooglePlayServicesNotAvailableException e) {
                    NXLog.debug("google play service not available!!");
                    errorText = "google play service not available!!";
                } catch (GooglePlayServicesRepairableException e) {
                    NXLog.debug("Google Play Services is not installed, up-to-date, or enabled");
                    errorText = "Google Play Services is not installed, up-to-date, or enabled";
                } catch (Exception e) {
                    NXLog.debug("getAdvertisingId Exception :" + e.getMessage());
                    errorText = "getAdvertisingId Exception :" + e.getMessage();
                }

                // Without a listener the lookup still runs, but nothing is posted.
                if (listener != null) {
                    final NXToyAdIdResult result = new NXToyAdIdResult();
                    result.requestTag = NXToyRequestType.GetAdId.getCode();
                    result.errorCode = errorCode;
                    result.errorText = errorText;
                    result.errorDetail = errorText;
                    result.result.adId = adId;

                    // Runs the callback on the main thread, ahead of messages already queued
                    // there.
                    handler.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(result);
                        }
                    });
                }
            }

        });
        getDataThread.setPriority(Thread.MAX_PRIORITY);
        getDataThread.start();
    }

    public static void getAdvertisingIdAfterCaching(Context ctx, final NPListener listener) {
        NXAdsUtil.getAdvertisingId(ctx, new NPListener() {
            @Override
            public void onResult(NXToyResult nxToyResult) {

                // Failures leave the cached ID unchanged but are still passed on. The cast holds
                // because getAdvertisingId only delivers NXToyAdIdResult.
                if (nxToyResult.errorCode == 0) {
                    NXToyAdIdResult adIdResult = (NXToyAdIdResult) nxToyResult;
                    NPCommonPrefCtl.getInstance().setAdvertisingId(adIdResult.result.adId);
                }

                if (listener != null) {
                    listener.onResult(nxToyResult);
                }
            }
        });
    }
}
