/*
 * Stores one signed-in session as string keys in a private preferences file. saveSession writes
 * all six fields in one edit, and the getters read them back one key at a time. clearSession wipes
 * the file, after which every getter falls back to an empty string.
 */
package com.zalvovan.aiavatarmobile.utils

import android.content.Context

/**
 * The signed-in user and their tokens, kept in SharedPreferences. Every getter returns "" when
 * nothing is saved.
 */
object SessionManager {
    /**
     * Every call looks the file up by the same name, so all methods share one store without
     * holding a field.
     */
    private fun prefs(context: Context) = context.getSharedPreferences("session", Context.MODE_PRIVATE)

    fun saveSession(
        context: Context,
        userId: String,
        userEmail: String,
        userName: String?,
        avatarUrl: String,
        accessToken: String,
        refreshToken: String
    ) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // getter called right after sees the new values; a null name is kept as an empty string.
        prefs(context).edit()
            .putString("user_id", userId)
            .putString("user_email", userEmail)
            .putString("user_name", userName ?: "")
            .putString("avatar_url", avatarUrl)
            .putString("access_token", accessToken)
            .putString("refresh_token", refreshToken)
            .apply()
    }

    fun getUserId(context: Context): String = prefs(context).getString("user_id", "") ?: ""
    fun getUserEmail(context: Context): String = prefs(context).getString("user_email", "") ?: ""
    fun getUserName(context: Context): String = prefs(context).getString("user_name", "") ?: ""
    fun getAvatarUrl(context: Context): String = prefs(context).getString("avatar_url", "") ?: ""
    fun getAccessToken(context: Context): String = prefs(context).getString("access_token", "") ?: ""
    fun getRefreshToken(context: Context): String = prefs(context).getString("refresh_token", "") ?: ""

    fun clearSession(context: Context) {
        prefs(context).edit().clear().apply()
    }
}
