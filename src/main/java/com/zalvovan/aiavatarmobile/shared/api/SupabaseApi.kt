/*
 * Builds one shared client the first time the object is used, from two system properties, with
 * auth, database queries and Compose sign-in installed. AuthRepository, ChatRepository and
 * UsageRepository all read SupabaseApi.client.
 */
package com.zalvovan.aiavatarmobile.shared.api

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.compose.auth.ComposeAuth
import io.github.jan.supabase.compose.auth.googleNativeLogin
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest

/**
 * The one backend client. Its address and key are settings (system properties backend.url and
 * backend.key), pointed at the local backend by the tests and the start command.
 */
object SupabaseApi {
    /**
     * A missing property falls back to a fixed local value. Both values are read only once, so
     * setting a property after the first access has no effect.
     */
    private val url: String = System.getProperty("backend.url") ?: "http://localhost:54321"
    private val key: String = System.getProperty("backend.key") ?: "local-anon-key"

    val client: SupabaseClient = createSupabaseClient(url, key) {
        install(Auth) {
            // The host (Robolectric) has no process lifecycle to follow.
            enableLifecycleCallbacks = false
        }
        install(Postgrest)
        install(ComposeAuth) {
            googleNativeLogin(serverClientId = key)
        }
    }
}
