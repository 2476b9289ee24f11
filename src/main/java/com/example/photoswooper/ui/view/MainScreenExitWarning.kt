/*
 * Waits three seconds, then turns on the back-to-exit warning flag.
 */
package com.example.photoswooper.ui.view

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

internal suspend fun mainScreenExitWarning(backToExitWarningEnabled: MutableState<Boolean>) {
    delay(3_000)
    backToExitWarningEnabled.value = true
}
