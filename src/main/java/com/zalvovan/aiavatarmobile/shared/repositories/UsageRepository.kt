/*
 * Calls a backend database function by name, with the user id as its only argument, and decodes
 * the reply; any error comes back as a failed Result.
 */
package com.zalvovan.aiavatarmobile.shared.repositories

import com.zalvovan.aiavatarmobile.shared.api.SupabaseApi
import com.zalvovan.aiavatarmobile.shared.models.UsageAndLimitsResponse
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class UsageRepository {
    /** Today's usage and the plan's limits, from the backend function get_usage_and_limits. */
    suspend fun getUsageAndLimits(userId: String): Result<UsageAndLimitsResponse> = runCatching {
        // The key p_user_id must match the function's argument name.
        SupabaseApi.client.postgrest.rpc(
            "get_usage_and_limits",
            buildJsonObject { put("p_user_id", userId) }
        ).decodeAs<UsageAndLimitsResponse>()
    }
}
