/*
 * Forwards each Facebook login outcome to DKFacebook: the access token on success, a plain notice
 * on cancel and the exception on error, with no handling of its own.
 */
package com.evdero.choices

import com.evdero.darthkitty.DKFacebook
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult

/**
 * Hands each Facebook login result to the native game.
 */
class ChoicesFacebookLoginCallback : FacebookCallback<LoginResult> {
    override fun onSuccess(result: LoginResult) {
        DKFacebook.onLoginSuccess(result.accessToken)
    }

    override fun onCancel() {
        DKFacebook.onLoginCancel()
    }

    override fun onError(error: FacebookException) {
        DKFacebook.onLoginError(error)
    }
}
