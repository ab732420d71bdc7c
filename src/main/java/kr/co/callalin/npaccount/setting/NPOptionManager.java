/*
 * Stores and restores login-related options by translating between NPOptions objects and the keys
 * held in NPCommonPrefCtl. setOptions writes only the options that were set and leaves the others
 * as previously saved; getOptions rebuilds an NPOptions from storage. Both run under the class
 * lock and use the no-argument NPCommonPrefCtl.getInstance. That singleton must already be created
 * with a context and client ID, or these calls throw NullPointerException.
 */
package kr.co.callalin.npaccount.setting;

import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;
import java.util.List;

import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.toy.api.request.NXToyRequestType;

public class NPOptionManager {
    private static NPOptionManager instance;

    public static NPOptionManager getInstance() {
        if(instance == null){
            synchronized (NPOptionManager.class) {
                if(instance == null){
                    instance = new NPOptionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only clears the singleton reference; saved options remain in preferences.
     */
    public static void disposeOfInstance() {
        if(instance != null){
            instance = null;
        }
    }

    public void setOptions(final NPOptions options) {
        synchronized (NPOptionManager.class) {
            if (null == options) {
                NXLog.debug("setOptions param is null");
                return;
            }

            NXLog.debug("setOptions params:" + options);
            saveDefaultLoginTypes(options);
            saveSkipPushAgree(options);
            saveGoogleSignInInsteadOfGcidLogin(options);
            saveUseNgsm(options);
        }
    }

    /**
     * Stored ints become booleans, with 1 as true and any other value as false, so every flag in
     * the result is 0 or 1 and never the unset -1. Passing this result back to setOptions
     * therefore writes all three flags. An empty stored list comes back empty, and
     * saveDefaultLoginTypes skips it.
     */
    public NPOptions getOptions() {
        synchronized (NPOptionManager.class) {
            NPCommonPrefCtl prefCtl = NPCommonPrefCtl.getInstance();
            List<Integer> optionUseMembershipList = NXJsonUtil.fromObject(prefCtl.getOptionUseMemberships(), new TypeToken<LinkedList<Integer>>() {}.getType());
            int skipPushAgree = prefCtl.getSkipPushAgree();
            int googleSignInInsteadOfGcidLogin = prefCtl.getGoogleSignInInsteadOfGcidLogin();
            int useNgsm = prefCtl.getUseNgsm();

            NPOptions options = new NPOptions(optionUseMembershipList);
            options.setSkipPushAgree(1 == skipPushAgree);
            options.setGoogleSignInInsteadOfGcidLogin(1 == googleSignInInsteadOfGcidLogin);
            options.setNgsmEnabled(1 == useNgsm);
            return options;
        }
    }

    /**
     * Keeps only the types that pass NXToyRequestType.isValidLoginType, and saves only if at least
     * one passes or the list is exactly [0]. For example, if only 3 of [3, 99] passes, [3] is
     * stored; a list with no valid type leaves the stored value untouched.
     */
    private void saveDefaultLoginTypes(final NPOptions options) {
        List<Integer> membershipList = options.getLoginTypeList();
        if (null == membershipList || membershipList.size() == 0) {
            NXLog.debug("memberships size is 0");
            return;
        }

        List<Integer> validMembershipList = new LinkedList<>();
        boolean shouldSave = false;
        // A single-element [0] list is the reset request: it forces a save of the filtered list,
        // which is empty unless 0 itself passes isValidLoginType.
        if (membershipList.size() == 1 && membershipList.get(0) == 0) {
            NXLog.debug("NPOption's membership should be reset");
            shouldSave = true;
        }

        for (int membershipType : membershipList) {
            if (NXToyRequestType.isValidLoginType(membershipType)) {
                validMembershipList.add(membershipType);
                shouldSave = true;
            }
        }
        if (!shouldSave) {
            return;
        }

        NXLog.debug("valid membershipList:" + validMembershipList);
        NPCommonPrefCtl.getInstance().setOptionUseMemberships(NXJsonUtil.toJsonString(validMembershipList));
    }

    private void saveSkipPushAgree(final NPOptions options) {
        int skipPushAgree = options.getSkipPushAgree();
        // -1 marks an option the caller never set, so the stored value is kept; the other two save
        // methods make the same check.
        if (-1 == skipPushAgree) {
            return;
        }

        NPCommonPrefCtl.getInstance().setSkipPushAgree(skipPushAgree);
    }

    private void saveGoogleSignInInsteadOfGcidLogin(final NPOptions options) {
        int googleSignInInsteadOfGcidLogin = options.getGoogleSignInInsteadOfGcidLogin();
        if (-1 == googleSignInInsteadOfGcidLogin) {
            return;
        }
        NPCommonPrefCtl.getInstance().setGoogleSignInInsteadOfGcidLogin(googleSignInInsteadOfGcidLogin);
    }

    private void saveUseNgsm(final NPOptions options) {
        int useNgsm = options.getNgsmEnabled();
        if (-1 == useNgsm) {
            return;
        }

        NPCommonPrefCtl.getInstance().setUseNgsm(useNgsm);
    }
}
