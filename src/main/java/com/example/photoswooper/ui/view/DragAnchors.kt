package com.example.photoswooper.ui.view

import android.content.res.Resources

/**
 * The resting positions of the swiped media, with their horizontal offsets in px: Left marks for
 * deletion, Right keeps. The sides are half the screen's width away from the centre.
 */
enum class DragAnchors(val offset: Float) {
    Left(-Resources.getSystem().displayMetrics.widthPixels / 2f),
    Center(0f),
    Right(Resources.getSystem().displayMetrics.widthPixels / 2f)
}
