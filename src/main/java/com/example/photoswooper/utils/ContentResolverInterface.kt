/*
 * Queries the external media store for photos and videos that match a filter's album, folder and
 * file name, sorted by the filter's chosen field. Each row's content is opened and hashed with
 * calculateMediaHash. The hash both screens out excluded items and is stored on the resulting
 * Media. Rows are read until count items are kept or the cursor runs out. A file whose size is
 * zero carries an error reason. Photos are hashed in full but videos only by a leading prefix, so
 * every visited row costs a file read.
 */
package com.example.photoswooper.utils

import android.content.ContentUris
import android.content.Context
import android.os.Build
import android.provider.MediaStore
import android.provider.MediaStore.Files.FileColumns
import com.example.photoswooper.data.models.Media
import com.example.photoswooper.data.models.MediaFilter
import com.example.photoswooper.data.models.MediaType
import com.example.photoswooper.ui.components.MediaError
import java.io.InputStream
import java.security.MessageDigest

/**
 * Reads the phone's photos and videos from the media store.
 */
class ContentResolverInterface(private val context: Context) {
    /**
     * Up to [count] photos and videos that pass [filter], in its order, leaving out those whose
     * hash is in [excludedHashes].
     */
    fun getMedia(filter: MediaFilter, excludedHashes: Set<String>, count: Int): List<Media> {
        // Each non-blank filter field appends one AND clause and one argument, keeping
        // placeholders and args paired in order.
        var selection = "${FileColumns.MEDIA_TYPE} IN (?, ?)"
        val args = mutableListOf(FileColumns.MEDIA_TYPE_IMAGE.toString(), FileColumns.MEDIA_TYPE_VIDEO.toString())
        // Album must match exactly, while folder and file name are wrapped in % for a substring
        // LIKE match.
        for ((condition, value, arg) in listOf(
            Triple("${FileColumns.BUCKET_DISPLAY_NAME} = ?", filter.album, filter.album),
            Triple("${FileColumns.RELATIVE_PATH} LIKE ?", filter.folder, "%${filter.folder}%"),
            Triple("${FileColumns.DISPLAY_NAME} LIKE ?", filter.fileName, "%${filter.fileName}%")
        )) if (value.isNotBlank()) {
            selection += " AND $condition"
            args += arg
        }
        // The cursor indexes 0 to 4 used below follow this projection order.
        val projection = arrayOf(FileColumns._ID, FileColumns.MEDIA_TYPE, FileColumns.SIZE, FileColumns.WIDTH, FileColumns.HEIGHT)
        val order = "${filter.sortField.column} ${if (filter.ascending) "ASC" else "DESC"}"
        val media = mutableListOf<Media>()
        context.contentResolver.query(
            MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL), projection, selection, args.toTypedArray(), order
        )?.use { cursor ->
            while (media.size < count && cursor.moveToNext()) {
                val type = if (cursor.getInt(1) == FileColumns.MEDIA_TYPE_VIDEO) MediaType.VIDEO else MediaType.PHOTO
                val collection = if (type == MediaType.VIDEO) MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                val uri = ContentUris.withAppendedId(collection, cursor.getLong(0))
                // The hash is computed before the exclusion check, so excluded rows are still read
                // but never count toward count.
                val hash = context.contentResolver.openInputStream(uri).use { calculateMediaHash(type, it) }
                if (hash in excludedHashes) continue
                val size = cursor.getLong(2)
                // Resolution is formatted as width×height, for example 4000×3000.
                media += Media(
                    cursor.getLong(0), uri, type, size, "${cursor.getInt(3)}×${cursor.getInt(4)}", hash,
                    if (size == 0L) context.getString(MediaError.FileEmpty.reason) else null
                )
            }
        }
        return media
    }
}

@OptIn(ExperimentalStdlibApi::class)
internal fun calculateMediaHash(type: MediaType, fileInputStream: InputStream?): String {
    val digest = MessageDigest.getInstance("SHA-512")
    val bytes: ByteArray = when (type) {
        MediaType.PHOTO -> {
            // A null stream falls through to an empty array, so it still yields a hash.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                fileInputStream?.readAllBytes()

            } else {
                fileInputStream?.readBytes()
            } ?: ByteArray(0)
        }
        MediaType.VIDEO -> {
            // Only the first bytes of a video are hashed
            val partialSize = 2056
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                fileInputStream?.readNBytes(partialSize)
            } else {
                // A single read may return fewer bytes than asked, so this loops until partialSize
                // bytes are read or the stream ends. For example, a 1000-byte file leaves read at
                // 1000, and copyOf trims the array to that length.
                val data = ByteArray(partialSize)
                var read = 0
                while (fileInputStream != null && read < partialSize) {
                    val count = fileInputStream.read(data, read, partialSize - read)
                    if (count < 0) break
                    read += count
                }
                data.copyOf(read)
            } ?: ByteArray(0)
        }
    }
    // SHA-512 gives 64 bytes, which become a 128-character hex string.
    return digest.digest(bytes).toHexString()

}


val DELETE_FILE_REQUEST_CODE = 102
val DELETE_FILE_GROUP_REQUEST_CODE = 100
