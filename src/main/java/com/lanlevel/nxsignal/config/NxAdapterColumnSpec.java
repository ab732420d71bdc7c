/*
 * Parses one adapter parameter's spec from a JSON object and validates candidate values for it.
 * The constructor reads the fields once and picks a restriction from the data type. validateValue
 * hands values to that restriction and records any exception messages in a shared errors list,
 * which getErrors exposes directly. A JSONException during parsing is only logged, leaving the
 * remaining fields and the restriction unset.
 */
package com.lanlevel.nxsignal.config;

import com.lanlevel.nxsignal.logging.NxLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NxAdapterColumnSpec {
    private static final String TAG = "NxAdapterColumnSpec";

    private String parameterName;
    private boolean required;
    private String dataType;
    private String parameterValueSource;
    private String overwriteParameterValue;
    private List<String> errors = new ArrayList<>();

    private ParamRestriction restriction;

    /**
     * Name, required flag and data type are mandatory keys; if one is missing, the restriction is
     * never assigned, so validateValue later returns false.
     */
    public NxAdapterColumnSpec(JSONObject jsonObject) {
        try {
            parameterName = jsonObject.getString(JsonKeys.ADAPTER_PARAMETER_NAME);
            required = jsonObject.getBoolean(JsonKeys.ADAPTER_PARAMETER_REQUIRED);
            dataType = jsonObject.getString(JsonKeys.ADAPTER_PARAMETER_DATA_TYPE);
            // The value source takes precedence, so when both keys are present the overwrite value
            // stays null.
            if (jsonObject.has(JsonKeys.ADAPTER_PARAMETER_VALUE_SOURCE)) {
                parameterValueSource = jsonObject.getString(JsonKeys.ADAPTER_PARAMETER_VALUE_SOURCE);
                overwriteParameterValue = null;
            } else if (jsonObject.has(JsonKeys.ADAPTER_PARAMETER_OVERWRITE_PARAMETER_VALUE)) {
                parameterValueSource = null;
                overwriteParameterValue = jsonObject.getString(JsonKeys.ADAPTER_PARAMETER_OVERWRITE_PARAMETER_VALUE);
            }

            // This warns when both keys are present or when neither is.
            if ((jsonObject.has(JsonKeys.ADAPTER_PARAMETER_VALUE_SOURCE)) && jsonObject.has(JsonKeys.ADAPTER_PARAMETER_OVERWRITE_PARAMETER_VALUE)
            || !(jsonObject.has(JsonKeys.ADAPTER_PARAMETER_VALUE_SOURCE)) && !jsonObject.has(JsonKeys.ADAPTER_PARAMETER_OVERWRITE_PARAMETER_VALUE)) {
                NxLogger.warn(TAG, "[NxAdapterColumnSpec] Parameter " + parameterName + " has both parameter value source and overwrite parameter value filled out. Using overwrite value.");
            }

            // Set restrictions
            JSONObject jsonRestrictions = new JSONObject();

            // The restriction JSON is always empty, so a NumberRestriction gets no valid values or
            // range. For type "integer" it accepts any Number, and an unrecognized type does not
            // throw here because convertType is never reached.
            if (dataType.equalsIgnoreCase("string")) {
                restriction = new StringRestriction(jsonRestrictions);
            } else if (dataType.equalsIgnoreCase("boolean") || dataType.equalsIgnoreCase("bool")) {
                restriction = new BooleanRestriction();
            } else {
                restriction = new NumberRestriction(dataType, jsonRestrictions);
            }
        } catch (JSONException ex) {
            NxLogger.error(TAG, "[NxAdapterColumnSpec] Exception occurred during constructor of adapter column spec %s", ex.getMessage());
        }
    }

    /**
     * Returns true whenever no overwrite value was parsed, including when neither key was present.
     */
    public boolean doesValueNeedToBeSet() {
        return !(overwriteParameterValue != null);
    }

    public String getParameterName() {
        return parameterName;
    }

    public boolean isRequired() {
        return required;
    }

    public String getDataType() {
        return dataType;
    }

    public String getParameterValueSource() {
        return parameterValueSource;
    }

    public String getOverwriteParameterValue() {
        return overwriteParameterValue;
    }

    public List<String> getErrors() {
        return errors;
    }

    boolean validateValue(Object value) {
        try {
            if (restriction == null) {
                NxLogger.error(TAG, "[validateValue] Restriction for parameter %s is null", parameterName);
                return false;
            }

            return restriction.validateValue(value);
        } catch(Exception ex) {
            // Messages accumulate across calls; the list is never cleared.
            errors.add(ex.getMessage());
            NxLogger.error(TAG, "[validateValue] Exception occurred, %s", ex.getMessage());
            return false;
        }
    }
}
