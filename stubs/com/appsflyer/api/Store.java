// Stand-in for the AppsFlyer purchase connector (not available here): the app store in use.
package com.appsflyer.api;

public enum Store {
    GOOGLE
}
