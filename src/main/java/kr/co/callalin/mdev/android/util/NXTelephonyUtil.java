package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import kr.co.callalin.mdev.log.NXLog;

public class NXTelephonyUtil {

    /** Mobile country code of the SIM's operator; "" without a SIM. */
    public static String getMcc(Context context) {
        String operator = getSimOperator(context);
        return operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    /** Mobile network code of the SIM's operator; "" without a SIM. */
    public static String getMnc(Context context) {
        String operator = getSimOperator(context);
        return operator.length() > 3 ? operator.substring(3) : "";
    }

    /**
     * The device's phone number, or null when there is none or READ_PHONE_STATE is not granted.
     */
    public static String getPhoneNumber(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            return manager.getLine1Number();
        } catch (SecurityException e) {
            NXLog.error("getPhoneNumber: " + e);
            return null;
        }
    }

    private static String getSimOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = manager == null ? null : manager.getSimOperator();
        return operator == null ? "" : operator;
    }
}
