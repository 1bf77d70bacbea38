/*
 * Wraps the shared client's auth for email sign-in and sign-up, provider sign-in and sign-out. The
 * email calls report errors as a Result, while the other two let them propagate.
 */
package com.zalvovan.aiavatarmobile.shared.repositories

import com.zalvovan.aiavatarmobile.shared.api.SupabaseApi
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.Google
import io.github.jan.supabase.auth.providers.builtin.Email

class AuthRepository {
    private val auth = SupabaseApi.client.auth

    suspend fun signInWithEmail(email: String, password: String): Result<Unit> = runCatching {
        auth.signInWith(Email) {
            this.email = email
            this.password = password
        }
    }

    /** Creates the account; the backend confirms it at once and the user is then signed in. */
    suspend fun signUpWithEmail(email: String, password: String): Result<Unit> = runCatching {
        auth.signUpWith(Email) {
            this.email = email
            this.password = password
        }
    }

    /** Opens the provider's sign-in page in the browser. */
    suspend fun signInWithGoogle() {
        // Unlike the email calls, failures here and in signOut are not wrapped in a Result; they
        // reach the caller as exceptions.
        auth.signInWith(Google)
    }

    suspend fun signOut() {
        auth.signOut()
    }
}
