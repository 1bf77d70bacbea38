package com.zalvovan.aiavatarmobile.ui.screens

import android.content.Context
import cafe.adriel.voyager.navigator.Navigator
import com.zalvovan.aiavatarmobile.shared.repositories.AuthRepository
import com.zalvovan.aiavatarmobile.shared.repositories.ChatRepository
import com.zalvovan.aiavatarmobile.utils.SessionManager

// Removes all of the user's chats, then ends the session and returns to the login screen.
suspend fun deleteChatsAndSignOut(
    chatRepository: ChatRepository,
    userId: String,
    context: Context,
    authRepository: AuthRepository,
    navigator: Navigator
) {
    // Runs before the session is cleared. If it throws, sign-out and navigation are skipped and
    // the user stays signed in.
    chatRepository.bulkDeleteChats(userId)
    SessionManager.clearSession(context)
    authRepository.signOut()
    // replaceAll drops the whole back stack, so Back cannot return to signed-in screens.
    navigator.replaceAll(LoginScreen())
}
