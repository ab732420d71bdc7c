package kr.co.callalin.npaccount;

/** A data restore: the account this device now plays. */
public class RestoreInfo {
    public long npsn;

    public RestoreInfo(long npsn) {
        this.npsn = npsn;
    }
}
