// Stand-in for the AppsFlyer attribution SDK (not available here): conversion callbacks type; the
// stand-in never calls it, so it declares no callbacks.
package com.appsflyer;

public interface AppsFlyerConversionListener {
}
