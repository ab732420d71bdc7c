/*
 * Plain holder for the signed-in account's values, read and written through getters and setters
 * with no checks. Some fields have a getter but no setter here (npaCode, accountId, agcId, global,
 * tempUserLoginInfo), so they are set only by whatever fills the object directly, such as the JSON
 * load. Others have a setter but no getter here (gpgId, umKey). The token's getter and setter are
 * spelled getNptoken and setNPToken.
 */
package kr.co.callalin.toy.session;

import java.util.Map;

/**
 * The signed-in account as the toy server knows it: its number (npsn) and today's token, the
 * login type (-1 while nobody is signed in) and the provider ids. Saved as JSON by
 * NXToySessionManager.
 */
public class NXToySession {
    private long npsn;
    private String npToken;
    private String npaCode;
    private String accountId;
    private String gcId;
    private String gpgId;
    private String agcId;
    private String serviceId;
    private String umKey;
    /**
     * Starts at -1 so a new session reads as signed out until setType is called.
     */
    private int type = -1;
    private boolean global;
    /**
     * getTempUserLoginInfo returns this map itself, so any change the caller makes to it shows up
     * in the session.
     */
    private Map<String, Object> tempUserLoginInfo;

    public long getNpsn() {
        return npsn;
    }

    public void setNpsn(long npsn) {
        this.npsn = npsn;
    }

    public String getNptoken() {
        return npToken;
    }

    public void setNPToken(String npToken) {
        this.npToken = npToken;
    }

    public String getNpaCode() {
        return npaCode;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getGcId() {
        return gcId;
    }

    public void setGcId(String gcId) {
        this.gcId = gcId;
    }

    public void setGpgId(String gpgId) {
        this.gpgId = gpgId;
    }

    public String getAgcId() {
        return agcId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setUMKey(String umKey) {
        this.umKey = umKey;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isGlobal() {
        return global;
    }

    public Map<String, Object> getTempUserLoginInfo() {
        return tempUserLoginInfo;
    }
}
