package com.example.photoswooper.data.models

import android.net.Uri
import android.provider.MediaStore.MediaColumns
import com.example.photoswooper.R

/**
 * Decides whether the item plays on the shared player or shows as an image.
 */
enum class MediaType { PHOTO, VIDEO }

/**
 * The icon shows which way the user decided.
 */
enum class MediaStatus(val iconDrawableId: Int) {
    KEEP(R.drawable.check),
    DELETE(R.drawable.trash)
}

/**
 * A photo or video of the media store. resolution is "W×H"; hash identifies the file's contents across
 * fetches; status stays null until the user swipes the item.
 */
data class Media(
    val id: Long,
    val uri: Uri,
    val type: MediaType,
    val size: Long,
    val resolution: String?,
    val hash: String,
    val decodingError: String? = null,
    val status: MediaStatus? = null
)

/**
 * The column is the media store column a fetch sorts by, and the label is the chip text. Entries
 * are stored by name, so renaming one makes a stored value unreadable.
 */
enum class SortField(val column: String, val label: String) {
    DATE(MediaColumns.DATE_ADDED, "Date"),
    NAME(MediaColumns.DISPLAY_NAME, "Name"),
    SIZE(MediaColumns.SIZE, "Size")
}

/**
 * Which media a fetch brings and in what order. Blank text fields don't filter; the folder and file
 * name match any part of the media's relative path and name.
 */
data class MediaFilter(
    val sortField: SortField = SortField.DATE,
    val ascending: Boolean = false,
    val album: String = "",
    val folder: String = "",
    val fileName: String = ""
)
