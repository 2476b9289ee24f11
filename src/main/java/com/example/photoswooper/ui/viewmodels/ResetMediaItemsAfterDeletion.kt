/*
 * After a deletion, clears the current media items and loads a fresh batch.
 */
package com.example.photoswooper.ui.viewmodels

internal suspend fun MainViewModel.resetMediaItemsAfterDeletion() {
    resetAndGetNewMediaItems()
}
