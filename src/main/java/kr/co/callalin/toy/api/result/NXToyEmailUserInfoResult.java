package kr.co.callalin.toy.api.result;

/** The email account of a session. */
public class NXToyEmailUserInfoResult extends NXToyResult {
    public String email;
    public Extend extend = new Extend();

    public static class Extend {
        public String id;
    }
}
