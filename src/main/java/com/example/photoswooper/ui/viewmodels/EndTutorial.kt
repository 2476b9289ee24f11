/*
 * Ends the tutorial by reloading the saved media filter before refetching media, so the new batch
 * uses that filter.
 */
package com.example.photoswooper.ui.viewmodels

internal suspend fun MainViewModel.endTutorial() {
    updateMediaFilterFromDataStore()
    resetAndGetNewMediaItems()
}
