/*
 * Checks parameter values against string rules parsed from JSON. These are an allowed-value set, a
 * regex, a maximum length and a minimum length. The constructor reads whichever keys are present
 * and compiles the regex early, so a bad pattern fails at construction. validateValue applies the
 * rules that are set.
 */
package com.lanlevel.nxsignal.config;

import com.lanlevel.nxsignal.logging.NxLogger;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ParamRestriction. Validates value to ensure it is of a valid string format.
 */
class StringRestriction implements ParamRestriction {
    private static final String TAG = "StringRestriction";
    private String pattern;
    private Integer length;
    private Integer minimumLength;
    private Set<String> validValues;

    /**
     * Throws JSONException for wrongly typed keys and PatternSyntaxException for an invalid
     * "pattern". Absent keys leave their fields null, which disables that check.
     */
    StringRestriction(JSONObject restrictionInfo) throws JSONException, PatternSyntaxException {
        if (restrictionInfo.has("pattern")) {
            pattern = restrictionInfo.getString("pattern");
            verifyRegex(pattern);
        }

        if (restrictionInfo.has("length")) {
            length = restrictionInfo.getInt("length");
        }

        if (restrictionInfo.has("length_min")) {
            minimumLength = restrictionInfo.getInt("length_min");
        }

        if (restrictionInfo.has("valid_values")) {
            JSONArray validValuesJSONArray = restrictionInfo.getJSONArray("valid_values");
            validValues = new HashSet<>();
            for (int i = 0; i < validValuesJSONArray.length(); i++) {
                String strVal = validValuesJSONArray.getString(i);
                validValues.add(strVal);
            }
        }
    }

    /**
     * Compiles the regex only to surface syntax errors. The compiled Pattern is discarded, and the
     * result is always true.
     */
    private boolean verifyRegex(String regex) throws PatternSyntaxException{
        Pattern.compile(regex);
        return true;
    }

    @Override
    public boolean validateValue(Object value) {
        if (value == null) {
            NxLogger.error(TAG,"[validateValue] Value is null");
            return false;
        }
        if (value instanceof String) {
            String strVal = (String) value;
            // An allowed-value set overrides every other rule. A value in the set passes even if
            // it is too long, and a value outside the set fails without logging.
            if (validValues != null) {
                return (validValues.contains(strVal));
            }

            // String.matches needs the whole string to match. For example, pattern "a+" rejects
            // "ab".
            if ((pattern != null)
                    && (strVal.matches(pattern) == false)) {
                NxLogger.error(TAG,"[validateValue] Parameter value does not match regex pattern.");
                return false;
            }

            // The maximum is inclusive. With length 5, "abcde" passes and "abcdef" (6) fails.
            if ((length != null)
                    && (strVal.length() > length)) {
                NxLogger.error(TAG,"[validateValue] Parameter value length " + strVal.length() + " exceeds max length " + length);
                return false;
            }

            if ((minimumLength != null)
                    && (strVal.length() < minimumLength)) {
                NxLogger.error(TAG,"[validateValue] Parameter value length " + strVal.length() + " does not meet minimum length " + minimumLength);
                return false;
            }

            return true;
        }

        NxLogger.error(TAG,"[validateValue] Parameter is not a String object.");
        return false;
    }
}
