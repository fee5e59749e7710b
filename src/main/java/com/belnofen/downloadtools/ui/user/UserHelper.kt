/*
 * Reports a user as logged in whenever AppPref.get().userInfo is non-null.
 */
package com.belnofen.downloadtools.ui.user

class UserHelper {
    companion object {
        fun isLogin(): Boolean {
            return AppPref.get().userInfo != null
        }
    }
}
