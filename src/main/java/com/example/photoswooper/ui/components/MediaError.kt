/*
 * Lists media failures, each tied to a string resource describing it.
 */
package com.example.photoswooper.ui.components

import com.example.photoswooper.R

enum class MediaError(val reason: Int) {
  FileEmpty(R.string.the_file_is_empty)
}
