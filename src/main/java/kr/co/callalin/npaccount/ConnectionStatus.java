package kr.co.callalin.npaccount;

import java.util.Map;

/**
 * An SNS provider's state as NPAccount reports it: the login type it stands for, whether it is
 * connected, and what its last call gave (user info or access token, by the provider's keys).
 */
public class ConnectionStatus {
    public int loginType;
    public boolean connected;
    public Map<String, Object> data;

    public ConnectionStatus(int loginType, boolean connected, Map<String, Object> data) {
        this.loginType = loginType;
        this.connected = connected;
        this.data = data;
    }

    public int getLoginType() {
        return loginType;
    }
}
