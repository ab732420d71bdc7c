package com.evdero.choices

import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError

/**
 * Answers the consent info update: where consent is required the game opts out on its own, and a
 * failure is logged.
 */
class ChoicesConsentListener(private val consentInformation: ConsentInformation) :
    ConsentInformation.OnConsentInfoUpdateSuccessListener,
    ConsentInformation.OnConsentInfoUpdateFailureListener {

    override fun onConsentInfoUpdateSuccess() {
        if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
            AppNativeCalls.AppNativeCallsGDPRAutoOptOut()
        }
    }

    override fun onConsentInfoUpdateFailure(error: FormError) {
        ChoicesActivity.m_logger.logError("Consent info update failed: " + error.message)
    }
}
