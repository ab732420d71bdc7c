package kr.co.callalin.npaccount.listener;

/** The answer to a runtime permission request made through NPAccount. */
public interface NPRuntimePermissionListener {
    void onResult(int requestCode, String[] permissions, int[] grantResults);
}
