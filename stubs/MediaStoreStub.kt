// Stand-in for the phone's media store (the `media` content provider) and the system's delete
// confirmation, which Robolectric, the app's host here, doesn't have. It serves rows for real files
// from SQLite, so the app's selection, parameters and sort really run, opens those files, and answers
// `MediaStore.createDeleteRequest`; the user's answer to that request is [answerDeleteRequest].
package com.example.photoswooper.stubs

import android.app.Activity
import android.app.PendingIntent
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.MediaStore.Files.FileColumns
import androidx.core.content.contentValuesOf
import androidx.core.os.bundleOf
import java.io.File
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from

private val imageExtensions = setOf("jpg", "jpeg", "png", "gif", "webp", "bmp")
private val videoExtensions = setOf("mp4", "webm", "mkv", "3gp")

class MediaStoreStub : ContentProvider() {
    private val db = SQLiteDatabase.create(null).apply {
        execSQL(
            "CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, relative_path TEXT, " +
                "bucket_display_name TEXT, media_type INTEGER, _size INTEGER, width INTEGER, height INTEGER, date_added INTEGER)"
        )
    }
    private var pendingDeletion = listOf<Uri>()

    override fun onCreate() = true

    /** Adds a row for each photo and video below [root]; each folder is an album */
    fun addFolder(root: File) = root.walk().filter { it.isFile }.sorted().forEach { file ->
        val type = when (file.extension.lowercase()) {
            in imageExtensions -> FileColumns.MEDIA_TYPE_IMAGE
            in videoExtensions -> FileColumns.MEDIA_TYPE_VIDEO
            else -> return@forEach
        }
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        db.insert("files", null, contentValuesOf(
            "_data" to file.path, "_display_name" to file.name, "bucket_display_name" to file.parentFile!!.name,
            "relative_path" to file.parentFile!!.relativeTo(root.parentFile!!).path + "/", "media_type" to type,
            "_size" to file.length(), "width" to maxOf(bounds.outWidth, 0), "height" to maxOf(bounds.outHeight, 0),
            "date_added" to file.lastModified() / 1000
        ))
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val (where, args) = where(uri, selection, selectionArgs)
        return db.query("files", projection, where, args, null, null, sortOrder)
    }

    /** The rows that [uri] names (all files, the images, the videos or one item) and that pass the selection */
    private fun where(uri: Uri, selection: String?, selectionArgs: Array<String>?): Pair<String, Array<String>> {
        var where = "(${selection ?: "1"})"
        val args = selectionArgs.orEmpty().toMutableList()
        val type = mapOf("images" to FileColumns.MEDIA_TYPE_IMAGE, "video" to FileColumns.MEDIA_TYPE_VIDEO)[uri.pathSegments[1]]
        if (type != null) {
            where += " AND media_type = ?"
            args += "$type"
        }
        uri.lastPathSegment?.toLongOrNull()?.let {
            where += " AND _id = ?"
            args += "$it"
        }
        return where to args.toTypedArray()
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val (where, args) = where(uri, selection, selectionArgs)
        db.query("files", arrayOf("_data"), where, args, null, null, null).use { while (it.moveToNext()) File(it.getString(0)).delete() }
        return db.delete("files", where, args)
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        query(uri, arrayOf("_data"), null, null, null).use {
            if (!it.moveToFirst()) throw java.io.FileNotFoundException(uri.toString())
            // The mode is ignored and the file always opens read-only, whereas the platform
            // honours write modes.
            ParcelFileDescriptor.open(File(it.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY)
        }

    /** The system's side of `MediaStore.createDeleteRequest`: a request that waits for the user's answer */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        if (method != "create_delete_request") return null
        val clip = extras!!.getParcelable("clip_data", ClipData::class.java)!!
        pendingDeletion = (0 until clip.itemCount).map { clip.getItemAt(it).uri }
        val request = Intent("android.provider.action.DELETE_REQUEST")
        return bundleOf("result" to PendingIntent.getActivity(context, 0, request, PendingIntent.FLAG_IMMUTABLE))
    }

    /** The user's answer to the delete request that [activity] launched: OK deletes the media */
    fun answerDeleteRequest(activity: Activity, ok: Boolean) {
        val request = shadowOf(activity).lastIntentSenderRequest
        if (ok) pendingDeletion.forEach { delete(it, null, null) }
        pendingDeletion = emptyList()
        ReflectionHelpers.callInstanceMethod<Unit>(
            Activity::class.java, activity, "onActivityResult", from(Int::class.java, request.requestCode),
            from(Int::class.java, if (ok) Activity.RESULT_OK else Activity.RESULT_CANCELED), from(Intent::class.java, null)
        )
    }

    // This gives null for every uri, whereas the platform media store reports a MIME type for its
    // items.
    override fun getType(uri: Uri): String? = null
    // Insert adds no row here and returns null, unlike the platform media store, which creates an
    // entry and returns its Uri.
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    // Update changes nothing here and always returns 0.
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}
