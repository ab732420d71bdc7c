/*
 * Builds typed toy API requests through NXToyRequestFactory and attaches a network logger that
 * sends event messages to the debug log and drops elapsed-time reports. The two overloads differ
 * only in where the session comes from.
 */
package kr.co.callalin.npaccount.request;

import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.api.request.NXToyRequest;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.request.tools.net.logger.NXToyNetworkLogger;
import kr.co.callalin.toy.app.NXToyRequestFactory;
import kr.co.callalin.toy.session.NXToySession;

public class NXToyRequestUtil {
    /**
     * Reads the session from the manager at the moment of the call and passes it to the factory.
     */
    public static <T extends NXToyRequest> T create (NXToyRequestType type, NXToySessionManager manager) {
        return NXToyRequestFactory.createRequest(type, manager.getSession(), new NXToyNetworkLogger() {
            @Override
            public void sendEvent(String eventName, String logMessage) {
                NXLog.debug(eventName + " " + logMessage);

            }

            @Override
            public void sendElapsedTime(String elapsedActivity, long elapsedTime) {}
        });
    }

    /**
     * Same as the manager overload, but uses the session object passed in directly.
     */
    public static <T extends NXToyRequest> T create (NXToyRequestType type, NXToySession sessionObject) {
        return NXToyRequestFactory.createRequest(type, sessionObject, new NXToyNetworkLogger() {
            @Override
            public void sendEvent(String eventName, String logMessage) {
                NXLog.debug(eventName + " " + logMessage);
            }

            @Override
            public void sendElapsedTime(String elapsedActivity, long elapsedTime) {}
        });
    }

}
