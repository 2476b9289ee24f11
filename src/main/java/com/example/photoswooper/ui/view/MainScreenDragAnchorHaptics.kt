/*
 * Responds to the anchor a drag has reached by giving threshold haptic feedback and toggling the
 * delete and keep hint flags. The haptic constants exist only from Android 14 (UPSIDE_DOWN_CAKE),
 * so older devices get the hints without vibration. Side hints are set only after a one-second
 * delay, so cancelling the calling coroutine within that second leaves them hidden.
 */
package com.example.photoswooper.ui.view

import android.os.Build
import android.view.HapticFeedbackConstants
import android.view.View

import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

internal suspend fun AnchoredDraggableState<DragAnchors>.mainScreenDragAnchorHaptics(
    anchors: DragAnchors,
    view: View,
    displayDeleteHint: MutableState<Boolean>,
    displayKeepHint: MutableState<Boolean>
) {
    when (anchors) {
        DragAnchors.Center -> {
            // Haptic feedback only once the state has settled back on the center anchor
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                this.settledValue == DragAnchors.Center
            ) {
                view.performHapticFeedback(HapticFeedbackConstants.GESTURE_THRESHOLD_DEACTIVATE)
            }
            // Returning to the center hides both hints, whichever side set them.
            displayKeepHint.value = false
            displayDeleteHint.value = false
        }
        DragAnchors.Left -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                view.performHapticFeedback(HapticFeedbackConstants.GESTURE_THRESHOLD_ACTIVATE)
            }
            delay(1_000)
            displayDeleteHint.value = true
        }
        DragAnchors.Right -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                view.performHapticFeedback(HapticFeedbackConstants.GESTURE_THRESHOLD_ACTIVATE)
            }
            delay(1_000)
            displayKeepHint.value = true
        }
    }
}
