package com.lanlevel.nxsignal.logging;

import com.lanlevel.nxsignal.config.NxAnalyticsConfiguration;
import com.lanlevel.nxsignal.networking.NxErrorRequest;
import com.lanlevel.nxsignal.utils.NxUtils;

public class NxErrorHandler
{

    private static NxErrorHandler sharedInstance = null;
    private String appId;
    private String urlString;
    private String environment;
    private boolean errorEventChannelEnabled;
    private Object _stateLock = new Object();
    private boolean canSendEvent = false;

    /**
     * Private constructor; use getInstance() to obtain the singleton.
     */
    private NxErrorHandler()
    {
    }

    /**
     * Returns the singleton error handler, creating it on first use.
     *
     * @return     NxErrorHandler - The singleton object
     */
    public static synchronized NxErrorHandler getInstance()
    {
        // Synchronized so concurrent first calls still create only one instance.
        if ( sharedInstance == null )
        {
            sharedInstance = new NxErrorHandler();
        }

        return sharedInstance;
    }

    /**
     * Returns the current enabled/disabled state of the "error event channel" feature for sending error events
     * to the platform.
     *
     * @return  - whether the error event channel is enabled or not
     */
    public boolean errorEventChannelEnabled() { return errorEventChannelEnabled; }

    /**
     * Returns true if the error event channel is enabled and the api server url, environment and app Id are set.  False otherwise.
     *
     * @return  whether the client is configured or not
     */
    public boolean canSendEvent() { return canSendEvent; };

    /**
     * Sets the environment with its config
     *
     * @param environment      the environment you are setting
     * @param configuration    the config generated with the environment you are setting
     */
    public void setup(String environment, NxAnalyticsConfiguration configuration)
    {
        // A null configuration leaves every earlier setting as it was, including canSendEvent.
        if( configuration == null )
            return;

        this.environment = environment;
        this.appId = configuration.getAppId();
        // The config must hold a Boolean under this key; the cast and unboxing accept nothing
        // else.
        this.errorEventChannelEnabled = (Boolean)configuration.getConfigValue("error_event_channel_enabled");
        this.urlString = configuration.getApiServerUrl(this.environment);

        // error events can only be sent once the channel is enabled and all request info is available
        if (errorEventChannelEnabled &&
                !NxUtils.isNullOrEmptyString(urlString) &&
                !NxUtils.isNullOrEmptyString(this.environment) &&
                !NxUtils.isNullOrEmptyString(this.appId))
        {
            // canSendEvent stays true until a later setup call no longer meets these conditions.
            synchronized (_stateLock) {
                this.canSendEvent = true;
            }
        }
        else
        {
            synchronized (_stateLock) {
                this.canSendEvent = false;
            }
        }
    }


    /**
     * Does nothing until setup has made canSendEvent true. Each call starts its own thread, and
     * the request gets the url, app id and environment as they are at call time.
     */
    public void sendError(String errorMessage, int errorCode)
    {
        Thread errorThread;

        synchronized (_stateLock)
        {
            if (this.canSendEvent) {
                errorThread = new Thread(new NxErrorRequest(errorMessage, errorCode, this.urlString, this.appId, this.environment));
                errorThread.start();
            }
        }
    }
}
