/*
 * Lets the main screen call the view model's resetAndGetNewMediaItems as a suspending extension.
 */
package com.example.photoswooper.ui.view

import com.example.photoswooper.ui.viewmodels.MainViewModel

internal suspend fun MainViewModel.mainScreenResetItems() {
    this.resetAndGetNewMediaItems()
}
