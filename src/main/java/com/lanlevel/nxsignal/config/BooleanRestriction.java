package com.lanlevel.nxsignal.config;

import com.lanlevel.nxsignal.logging.NxLogger;

/**
 * BooleanRestriction is the implementation of ParamRestriction interface
 * used to validate boolean parameter values
 */
public class BooleanRestriction implements ParamRestriction {

    private static final String TAG = "BooleanRestriction";

    /**
     * Validate that values passed to method match json string value boolean formats
     * @param valueObj Value to check format valid boolean pattern
     * @return boolean determination if valueObj value is valid boolean format
     */
    @Override
    public boolean validateValue(Object valueObj) {

        //Validate that object is not null
        if (valueObj == null) {
            NxLogger.error(TAG, "[validateValue] Value is null");
            return false;
        }

        // toString lets Boolean, Integer and String inputs share one check. Integer 1, "1", "TRUE"
        // and Boolean.FALSE pass, and the comparison ignores case. "yes" and 2 fail.
        String value = valueObj.toString();

        //Replace int true or false values with string
        if (value.equalsIgnoreCase("0")) {
            value = Boolean.FALSE.toString();
        } else if (value.equalsIgnoreCase("1")) {
            value = Boolean.TRUE.toString();
        }

        //Check if value string equals false or true
        if (!value.equalsIgnoreCase("false") && !value.equalsIgnoreCase("true")) {
            NxLogger.error(TAG, "[validateValue] Boolean value of object does not equal true or false.");
            return false;
        }

        return true;
    }
}
