/*
 * Hands the marked media URIs to the view model's onDeletion, which performs the deletion.
 */
package com.example.photoswooper.ui.viewmodels

import android.net.Uri

internal suspend fun MainViewModel.deleteMarkedMedia(mediaUris: List<Uri>) {
    onDeletion(mediaUris)
}
