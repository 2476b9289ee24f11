/*
 * Checks ContentResolverInterface against four files served by MediaStoreStub under Robolectric
 * with native graphics. getMedia is checked for the type, resolution, size and empty-file error it
 * gives each item, for the filter's selection and sort, and for its batch size and excluded
 * hashes. calculateMediaHash is checked separately on byte streams. Each media test calls seed
 * first, because the provider and its rows come only from there.
 */
package com.example.photoswooper.utils

import android.app.Application
import android.graphics.Bitmap
import android.os.Build
import android.provider.MediaStore
import androidx.test.core.app.ApplicationProvider
import com.example.photoswooper.data.models.MediaFilter
import com.example.photoswooper.data.models.MediaType
import com.example.photoswooper.data.models.SortField
import com.example.photoswooper.stubs.MediaStoreStub
import java.io.File
import java.io.SequenceInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ContentResolverInterfaceTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val pictures = File(app.filesDir, "Pictures")
    private val resolver = ContentResolverInterface(app)

    /**
     * age is in seconds. The stub stores lastModified / 1000 as date_added, so a larger age sorts
     * as older.
     */
    private fun file(path: String, bytes: ByteArray, age: Long) = File(pictures, path).apply {
        parentFile!!.mkdirs()
        writeBytes(bytes)
        setLastModified(System.currentTimeMillis() - age * 1000)
    }

    private fun png(width: Int) = java.io.ByteArrayOutputStream().also {
        // Each pixel gets a different value from its index. This makes the 50-wide PNG larger than
        // the 1-wide one, which the SIZE order check relies on.
        Bitmap.createBitmap(IntArray(width * 2) { i -> i * 0x1234567 }, width, 2, Bitmap.Config.ARGB_8888)
            .compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    /** Camera/a.png (oldest), Camera/clip.mp4, Holiday/b.png, Holiday/empty.jpg (newest); ids in that order */
    private fun seed() {
        file("Camera/a.png", png(1), age = 40)
        file("Camera/clip.mp4", ByteArray(3000) { 1 }, age = 30)
        file("Holiday/b.png", png(50), age = 20)
        file("Holiday/empty.jpg", ByteArray(0), age = 10)
        // addFolder sorts the files by path before inserting them, so the ids 1 to 4 follow the
        // path order shown in the comment on seed.
        Robolectric.setupContentProvider(MediaStoreStub::class.java, MediaStore.AUTHORITY).addFolder(pictures)
    }

    private fun ids(filter: MediaFilter, excluded: Set<String> = emptySet(), count: Int = 10) =
        resolver.getMedia(filter, excluded, count).map { it.id }

    @Test fun buildsEachMediaWithItsTypeResolutionAndEmptyFileError() {
        seed()
        val media = resolver.getMedia(MediaFilter(), emptySet(), 10).associateBy { it.id }
        assertEquals(listOf(MediaType.PHOTO, MediaType.VIDEO, MediaType.PHOTO, MediaType.PHOTO), (1L..4L).map { media[it]!!.type })
        assertEquals("50×2", media[3]!!.resolution)
        assertEquals(listOf(null, null, null, "The file is empty"), (1L..4L).map { media[it]!!.decodingError })
        assertEquals(3000L, media[2]!!.size)
    }

    @Test fun theFilterSelectsAndSorts() {
        seed()
        // The default is newest first: ages of 10, 20, 30 and 40 seconds give ids 4, 3, 2, 1.
        assertEquals(listOf(4L, 3L, 2L, 1L), ids(MediaFilter()))
        assertEquals(listOf(1L, 2L, 3L, 4L), ids(MediaFilter(ascending = true)))
        // Sizes descend: clip.mp4 at 3000 bytes, then the 50-wide PNG, the 1-wide PNG and
        // empty.jpg at 0 bytes.
        assertEquals(listOf(2L, 3L, 1L, 4L), ids(MediaFilter(sortField = SortField.SIZE)))
        // Only b.png and empty.jpg are in the Holiday bucket, and ascending names put b.png (3)
        // first.
        assertEquals(listOf(3L, 4L), ids(MediaFilter(sortField = SortField.NAME, ascending = true, album = "Holiday")))
        assertEquals(listOf(2L, 1L), ids(MediaFilter(folder = "Camera")))
        // "mpt" is part of only "empty.jpg", so the name filter matches a substring.
        assertEquals(listOf(4L), ids(MediaFilter(fileName = "mpt")))
        // A quote in the text is a value, not SQL
        assertEquals(listOf<Long>(), ids(MediaFilter(album = "x' OR '1'='1")))
    }

    @Test fun aBatchLeavesOutExcludedHashesAndStopsAtItsSize() {
        seed()
        val newest = resolver.getMedia(MediaFilter(), emptySet(), 1)
        assertEquals(listOf(4L), newest.map { it.id })
        // Excluding the hash of id 4 with count 2 leaves the next two newest items.
        assertEquals(listOf(3L, 2L), ids(MediaFilter(), newest.map { it.hash }.toSet(), count = 2))
    }

    @Test fun aPhotoIsHashedWholeAndAVideoByItsFirst2056Bytes() {
        val start = ByteArray(2056) { it.toByte() }
        fun hash(type: MediaType, tail: Byte) = calculateMediaHash(type, (start + ByteArray(100) { tail }).inputStream())
        // The two streams differ only after byte 2056, so equal video hashes show that nothing
        // past that point is read.
        assertEquals(hash(MediaType.VIDEO, 1), hash(MediaType.VIDEO, 2))
        assertNotEquals(hash(MediaType.PHOTO, 1), hash(MediaType.PHOTO, 2))
        // A photo hash is a string of 128 characters.
        assertEquals(128, hash(MediaType.PHOTO, 1).length)
        // A stream whose available() is short of its length (only its first part's) is still read in full
        fun split() = SequenceInputStream(
            start.copyOf(1000).inputStream(), (start.copyOfRange(1000, 2056) + ByteArray(100) { 1 }).inputStream()
        )
        // Runs the split-stream check with SDK_INT set first to 32 and then to 35.
        for (sdk in listOf(32, 35)) {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
            assertEquals(hash(MediaType.PHOTO, 1), calculateMediaHash(MediaType.PHOTO, split()))
            assertEquals(hash(MediaType.VIDEO, 1), calculateMediaHash(MediaType.VIDEO, split()))
        }
    }
}
