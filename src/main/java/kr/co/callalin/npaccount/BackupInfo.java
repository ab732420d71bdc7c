package kr.co.callalin.npaccount;

/** A data backup: the transfer code another device enters to take this account. */
public class BackupInfo {
    public String mgToken;

    public BackupInfo(String mgToken) {
        this.mgToken = mgToken;
    }
}
