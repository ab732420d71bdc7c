/*
 * Carries login options as a login type list plus three tri-state int flags, where -1 means not
 * set and 0 or 1 come from the boolean setters. Public boolean accessors expose the flags, while
 * the raw int getters let NPOptionManager skip unset values when saving. toString goes through the
 * inner NPOptionsResult, which copies the same fields and can build an NPOptions back from them.
 */
package kr.co.callalin.npaccount.setting;

import java.util.List;

import kr.co.callalin.mdev.reflect.NXClassInfo;

public class NPOptions {

    int skipPushAgree;
    List<Integer> defaultLoginTypeList;

    int googleSignInInsteadOfGcidLogin;
    int useNgsm;
    public NPOptions() {
        this(null);
    }

    /**
     * Starts all three flags at -1, so saving a fresh object through NPOptionManager changes at
     * most the stored login types.
     */
    public NPOptions(List<Integer> loginTypeList) {
        this.defaultLoginTypeList = loginTypeList;
        this.skipPushAgree = -1;
        this.googleSignInInsteadOfGcidLogin = -1;
        this.useNgsm = -1;
    }

    /**
     * Package-private route for restoring raw flag values, including -1, used by
     * NPOptionsResult.toNPOptions.
     */
    NPOptions(List<Integer> loginTypeList, int skipPushAgree, int googleSignInInsteadOfGcidLogin, int useNgsm) {
        this.defaultLoginTypeList = loginTypeList;
        this.skipPushAgree = skipPushAgree;
        this.googleSignInInsteadOfGcidLogin = googleSignInInsteadOfGcidLogin;
        this.useNgsm = useNgsm;
    }

    public void setSkipPushAgree(boolean skipPushAgree) {
        this.skipPushAgree = skipPushAgree ? 1 : 0;
    }

    /**
     * An unset flag (-1) reads as false, the same as 0.
     */
    public boolean isSkipPushAgree() {
        return this.skipPushAgree == 1;
    }

    int getSkipPushAgree() {
        return skipPushAgree;
    }

    public void setLoginTypeList(List<Integer> memberships) {
        this.defaultLoginTypeList = memberships;
    }

    public List<Integer> getLoginTypeList() {
        return this.defaultLoginTypeList;
    }

    public void setGoogleSignInInsteadOfGcidLogin(boolean googleSignInInsteadOfGcidLogin) {
        this.googleSignInInsteadOfGcidLogin = googleSignInInsteadOfGcidLogin ? 1 : 0;
    }
    public boolean isGoogleSignInInsteadOfGcidLogin() {
        return 1 == this.googleSignInInsteadOfGcidLogin;
    }
    public int getGoogleSignInInsteadOfGcidLogin() { return this.googleSignInInsteadOfGcidLogin; }

    public void setNgsmEnabled(boolean ngsmEnabled) {
        this.useNgsm = ngsmEnabled ? 1 : 0;
    }
    public boolean isNgsmEnabled() {
        return 1 == this.useNgsm;
    }
    int getNgsmEnabled() { return this.useNgsm; }

    @Override
    public String toString() {
        return new NPOptionsResult(this).toString();
    }

    /**
     * As a non-static inner class, it can only be created with an enclosing NPOptions instance.
     * Its no-argument constructor marks every flag unset, while the copying constructor given null
     * leaves the int fields at 0.
     */
    public class NPOptionsResult extends NXClassInfo {
        public int skipPushAgree;
        public int useNgsm;
        public List<Integer> defaultLoginTypeList;
        public int googleSignInInsteadOfGcidLogin;

        public NPOptionsResult() {
            this.skipPushAgree = -1;
            this.googleSignInInsteadOfGcidLogin = -1;
            this.useNgsm = -1;
            this.defaultLoginTypeList = null;
        }

        public NPOptionsResult(NPOptions options) {
            if (null != options) {
                this.defaultLoginTypeList = options.defaultLoginTypeList;
                this.skipPushAgree = options.skipPushAgree;
                this.googleSignInInsteadOfGcidLogin = options.googleSignInInsteadOfGcidLogin;
                this.useNgsm = options.useNgsm;
            }
        }

        public NPOptions toNPOptions() {
            NPOptions options = new NPOptions(defaultLoginTypeList, skipPushAgree, googleSignInInsteadOfGcidLogin, useNgsm);
            return options;
        }
    }
}
