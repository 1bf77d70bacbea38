/*
 * Exposes delete-and-sign-out as a no-argument function for UI callbacks. Each call launches a
 * coroutine on the given scope that runs deleteChatsAndSignOut with the values fixed at
 * construction.
 */
package com.zalvovan.aiavatarmobile.ui.screens

import android.content.Context
import cafe.adriel.voyager.navigator.Navigator
import com.zalvovan.aiavatarmobile.shared.repositories.AuthRepository
import com.zalvovan.aiavatarmobile.shared.repositories.ChatRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SignOutAndDeleteAction(
    private val scope: CoroutineScope,
    private val chatRepository: ChatRepository,
    private val userId: String,
    private val context: Context,
    private val authRepository: AuthRepository,
    private val navigator: Navigator
) : () -> Unit {
    override operator fun invoke() {
        launchSignOut()
    }

    fun launchSignOut() {
        scope.launch {
            // Chats are deleted first. If bulkDeleteChats throws, the session clearing, sign-out
            // and navigation steps that follow it do not run.
            deleteChatsAndSignOut(
                chatRepository = chatRepository,
                userId = userId,
                context = context,
                authRepository = authRepository,
                navigator = navigator
            )
        }
    }
}
