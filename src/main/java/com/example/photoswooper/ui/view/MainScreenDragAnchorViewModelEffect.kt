/*
 * Turns a drag that lands on a side anchor into a decision: Right marks the current item KEEP and
 * Left marks it DELETE. The image scale then drops to 0, the view model advances, and the drag
 * snaps back to Center.
 */
package com.example.photoswooper.ui.view

import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.snapTo

import com.example.photoswooper.data.models.MediaStatus
import com.example.photoswooper.ui.viewmodels.MainViewModel

internal suspend fun AnchoredDraggableState<DragAnchors>.mainScreenDragAnchorViewModel(
    anchors: DragAnchors,
    mainViewModel: MainViewModel
) {
    when (anchors) {
        DragAnchors.Right -> {
            mainViewModel.markItem(MediaStatus.KEEP)
            mainViewModel.animatedImageScale.snapTo(0f)
        }
        DragAnchors.Left -> {
            mainViewModel.markItem(MediaStatus.DELETE)
            mainViewModel.animatedImageScale.snapTo(0f)
        }
        else -> {
            // Center means no decision, so the item is neither marked nor advanced.
            return
        }
    }
    // Move on to the next item
    mainViewModel.next()
    // Reset the drag position to the center anchor
    this@mainScreenDragAnchorViewModel.snapTo(DragAnchors.Center)
}
