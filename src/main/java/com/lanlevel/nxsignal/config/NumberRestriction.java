package com.lanlevel.nxsignal.config;

import com.lanlevel.nxsignal.logging.NxLogger;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Restriction used to validate number parameters
 */
public class NumberRestriction implements ParamRestriction {

    private static final String TAG = "NumberRestriction";

    private static final String INTEGER_TYPE = "integer";

    private static final String LONG_TYPE = "long";

    private static final String FLOAT_TYPE = "float";

    private static final String SHORT_TYPE = "short";

    //Lower bound of the range check
    private Number min;

    //Upper bound of the range check
    private Number max;

    // Number of type transportType
    private String transportType;

    //Flag indicating that the min value should be inclusive or exclusive in the range check
    private boolean rangeMinExclusive = false;

    //Flag indicating that the max value should be inclusive or exclusive in the range check
    private boolean rangeMaxExclusive = false;

    // Set of values where value is restricted to this group of numbers
    private Set<Number> validValues;


    /**
     * Throws JSONException when valid_values or range is not an array, or an exclusive flag is not
     * a boolean. Throws NumberFormatException when an entry does not parse as transportType. An
     * unknown transportType throws only once a value actually needs converting.
     */
    NumberRestriction(String transportType, JSONObject jsonParams) throws JSONException, NumberFormatException {
        this.transportType = transportType;

        //Get valid values
        if (jsonParams.has(JsonKeys.PARAMETER_VALID_VALUES)) {
            JSONArray validValuesJsonArray = jsonParams.getJSONArray(JsonKeys.PARAMETER_VALID_VALUES);
            validValues = new HashSet<>();
            for(int i=0; i < validValuesJsonArray.length(); i++) {
                // Each element is parsed from its string form, so JSON 3 becomes Integer 3. Under
                // the integer type, JSON 3.0 gives "3.0" and throws NumberFormatException.
                Number tempNumber = convertType(transportType,validValuesJsonArray.get(i).toString());
                validValues.add(tempNumber);
            }
        }

        // Element 0 is the lower bound and element 1 the upper. An empty array leaves both unset,
        // [10] sets only a minimum, and extra elements are ignored. The exclusive flags are read
        // only when range is present.
        if (jsonParams.has(JsonKeys.PARAMETER_RANGE)) {
            JSONArray minMaxRange = jsonParams.getJSONArray(JsonKeys.PARAMETER_RANGE);
            if (minMaxRange != null && minMaxRange.length() > 0) {
                //Set min
                min = convertType(transportType,minMaxRange.get(0).toString());

                //Check for max
                if(minMaxRange.length() > 1) {
                    max = convertType(transportType,minMaxRange.get(1).toString());
                }
            }

            //Check for min and max boolean values
            if (jsonParams.has(JsonKeys.PARAMETER_RANGE_MIN_EXCLUSIVE)) {
                rangeMinExclusive = jsonParams.getBoolean(JsonKeys.PARAMETER_RANGE_MIN_EXCLUSIVE);
            }
            if (jsonParams.has(JsonKeys.PARAMETER_RANGE_MAX_EXCLUSIVE)) {
                rangeMaxExclusive = jsonParams.getBoolean(JsonKeys.PARAMETER_RANGE_MAX_EXCLUSIVE);
            }
        }
    }

    /**
     * Converts string based number into actual var type
     * @param transportType Number variable type to convert to
     * @param numAsString Digit as string in number format
     * @return Number equivalent
     */
    private static Number convertType(String transportType, String numAsString) throws NumberFormatException, UnsupportedOperationException {
        // Type names match case-insensitively. Float accepts "1.5" and "1e3". Integer rejects
        // "1.5", and Short rejects "40000" as out of range, both with NumberFormatException.
        if (transportType.equalsIgnoreCase(FLOAT_TYPE)) {
            return new Float(numAsString);
        } else if (transportType.equalsIgnoreCase(INTEGER_TYPE)) {
            return new Integer(numAsString);
        } else if (transportType.equalsIgnoreCase(LONG_TYPE)) {
            return new Long(numAsString);
        } else if (transportType.equalsIgnoreCase(SHORT_TYPE)) {
            return new Short(numAsString);
        } else {
            NxLogger.error(TAG, "[convertType] Unrecognized transport type for NumberRestriction: %s", transportType );
            throw new UnsupportedOperationException("Unrecognized transport type for NumberRestriction: " + transportType);
        }
    }

    /**
     * Compare two number values homogeneously based on defined type
     * @param num1 Number value
     * @param num2 Number value
     * @return Negative if less, 0 if equal, positive if greater, or null if the type is not supported
     */
    private static Integer compareNumbers(String transportType, Number num1, Number num2) {
        // Both numbers are narrowed to the transport type before comparing. For integer, 5.9
        // becomes 5, so it passes an inclusive max of 5. For short, 40000 wraps to -25536.
        if (transportType.equalsIgnoreCase(FLOAT_TYPE)) {
            Float num1OfType = new Float(num1.floatValue());
            Float num2OfType = new Float(num2.floatValue());
            return (num1OfType.compareTo(num2OfType));
        } else if (transportType.equalsIgnoreCase(INTEGER_TYPE)) {
            Integer num1OfType = new Integer(num1.intValue());
            Integer num2OfType = new Integer(num2.intValue());
            return (num1OfType.compareTo(num2OfType));
        } else if (transportType.equalsIgnoreCase(LONG_TYPE)) {
            Long num1OfType = new Long(num1.longValue());
            Long num2OfType = new Long(num2.longValue());
            return (num1OfType.compareTo(num2OfType));
        } else if (transportType.equalsIgnoreCase(SHORT_TYPE)) {
            Short num1OfType = new Short(num1.shortValue());
            Short num2OfType = new Short(num2.shortValue());
            return (num1OfType.compareTo(num2OfType));
        } else {
            NxLogger.error(TAG, "[compareNumbers] TransportType not supported: %s", transportType);
        }

        return null;
    }

    /**
     * Validate that the number is within the restrictions
     * @param valueObj Value to check for being valid number
     * @return boolean result whether value is valid or not
     */
    @Override
    public boolean validateValue(Object valueObj) {
        //Verify that valueObj is not null
        if (valueObj == null) {
            NxLogger.error(TAG, "[validateValue] Value is null");
            return false;
        }

        // Only Number instances pass, so a numeric String such as "5" is rejected here.
        if (!(valueObj instanceof Number)) {
            NxLogger.error(TAG, "[validateValue] Value is not a number");
            return false;
        }

        // Restriction to ensure that value is part of valid values set
        if (validValues != null) {
            // When valid values exist, range checks are skipped entirely. An empty valid_values
            // array rejects every value. Membership uses equals, so a Long 5 does not match the
            // Integer 5 stored for the integer type.
            return validValues.contains((Number)valueObj);
        }

        // Check if actual value is greater than min
        if (min != null) {
            // Compares min against the value, so a positive result means the value is below min.
            // With min 5, value 5 gives 0: accepted when inclusive, rejected when exclusive.
            Integer minResult = compareNumbers(transportType, min, (Number)valueObj);
            if (minResult == null) {
                return false;
            }
            if (rangeMinExclusive) {
                if (minResult >= 0) {
                    NxLogger.error(TAG, "[validateValue] Failed %s is not greater than %s", ((Number)valueObj).toString(), min.toString());
                    return false;
                }
            } else {
                // Inclusive
                if (minResult > 0) {
                    NxLogger.error(TAG, "[validateValue] Failed %s is not greater than or equal to %s", ((Number)valueObj).toString(), min.toString());
                    return false;
                }
            }

        }

        // Check if actual value is less than max
        if (max != null) {
            // Compares max against the value, so a negative result means the value is above max.
            // With max 10, value 10 gives 0: accepted when inclusive, rejected when exclusive.
            Integer maxResult = compareNumbers(transportType, max, (Number)valueObj);
            if (maxResult == null) {
                return false;
            }
            if (rangeMaxExclusive) {
                if (maxResult <= 0) {
                    NxLogger.error(TAG, "[validateValue] Failed %s is not less than %s", ((Number)valueObj).toString(), max.toString());
                    return false;
                }
            } else {
                // Inclusive
                if (maxResult < 0) {
                    NxLogger.error(TAG, "[validateValue] Failed %s is not less than or equal to %s", ((Number)valueObj).toString(), max.toString());
                    return false;
                }
            }

        }

        return true;
    }
}
