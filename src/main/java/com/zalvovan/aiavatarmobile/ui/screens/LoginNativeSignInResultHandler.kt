/*
 * Handles the result of the native sign-in flow. On success it stores the current Supabase user
 * and session through SessionManager, shows a welcome notification and replaces the screen with
 * HomeScreen, the same steps the email sign-in handler takes. If the user closes the flow, the
 * message is cleared. Network errors are shown, and other errors are shown unless their text
 * mentions composition, cancelled or closed.
 */
package com.zalvovan.aiavatarmobile.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import cafe.adriel.voyager.navigator.Navigator

import com.zalvovan.aiavatarmobile.shared.api.SupabaseApi
import com.zalvovan.aiavatarmobile.utils.NotificationHelper
import com.zalvovan.aiavatarmobile.utils.SessionManager

import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.compose.auth.composable.NativeSignInResult

import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Úloha: Spracovanie výsledku natívneho prihlásenia.
 * Vstupy: NativeSignInResult.
 * Výstupy: Navigácia do HomeScreen alebo chybový text.
 * Chyby: Composition/cancel/closed chyby sa ignorujú.
 */
internal class LoginNativeSignInResultHandler(
    private val context: Context,
    private val navigator: Navigator,
    private val authErrorState: MutableState<String>
) : (NativeSignInResult) -> Unit {
    override fun invoke(signInResult: NativeSignInResult) {
        when (signInResult) {
            is NativeSignInResult.Success -> {
                setAuthError(authErrorState, "")
                val user = SupabaseApi.client.auth.currentUserOrNull()
                val session = SupabaseApi.client.auth.currentSessionOrNull()
                val uid = user?.id ?: ""
                // There is no typed address to fall back on here, so a missing user gives an empty
                // mail and, through substringBefore, an empty name.
                val mail = user?.email ?: ""
                val meta = user?.userMetadata
                val name = meta?.get("full_name")?.jsonPrimitive?.contentOrNull?.trim()
                    ?: meta?.get("name")?.jsonPrimitive?.contentOrNull?.trim()
                    ?: mail.substringBefore("@")
                val avatar = meta?.get("avatar_url")?.jsonPrimitive?.contentOrNull?.trim() ?: ""
                val accessToken = session?.accessToken ?: ""
                val refreshToken = session?.refreshToken ?: ""
                SessionManager.saveSession(context, uid, mail, name, avatar, accessToken, refreshToken)
                NotificationHelper.showNotification(context, "Welcome back to Zalvovan", "Signed in as $mail")
                navigator.replace(HomeScreen())
            }
            is NativeSignInResult.ClosedByUser -> setAuthError(authErrorState, "")
            is NativeSignInResult.Error -> {
                // Chyby so slovami composition/cancelled/closed sa nezobrazujú
                if (signInResult.message?.contains("composition", true) == true || 
                    signInResult.message?.contains("cancelled", true) == true ||
                    signInResult.message?.contains("closed", true) == true) {
                    // Tiché ignorovanie
                } else {
                    // The checks above ignore case, so a message such as "Sign-in Cancelled" never
                    // reaches this line and the shown text stays as it was. A null message fails
                    // all three checks and is passed on.
                    setAuthError(authErrorState, signInResult.message)
                }
            }
            is NativeSignInResult.NetworkError -> setAuthError(authErrorState, signInResult.message)
        }
    }
}
