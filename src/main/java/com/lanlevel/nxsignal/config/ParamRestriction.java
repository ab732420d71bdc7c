package com.lanlevel.nxsignal.config;

/**
 * A rule that a configured event parameter's value must satisfy.
 */
interface ParamRestriction {
    boolean validateValue(Object value);
}
