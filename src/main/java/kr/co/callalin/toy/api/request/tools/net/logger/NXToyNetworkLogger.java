package kr.co.callalin.toy.api.request.tools.net.logger;

/**
 * Receives what a toy request reports about its call: an event per request and answer, and the
 * time the call took.
 */
public interface NXToyNetworkLogger {
    void sendEvent(String eventName, String logMessage);

    void sendElapsedTime(String elapsedActivity, long elapsedTime);
}
