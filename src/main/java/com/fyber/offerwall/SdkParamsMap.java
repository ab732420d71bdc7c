/*
 * A map from String keys to String values that adds no members.
 */
package com.fyber.offerwall;

import java.util.HashMap;

public final class SdkParamsMap extends HashMap<String, String> {
}
