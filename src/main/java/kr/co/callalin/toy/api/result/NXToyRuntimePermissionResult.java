package kr.co.callalin.toy.api.result;

/** The answer to a runtime permission request. */
public class NXToyRuntimePermissionResult extends NXToyResult {
    public int requestCode;
    public String[] permissions;
    public int[] grantResults;
}
