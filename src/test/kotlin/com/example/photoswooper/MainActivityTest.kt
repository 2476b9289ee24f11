package com.example.photoswooper

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.provider.MediaStore
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.robolectric.RobolectricTestRunner
import com.example.photoswooper.data.models.MediaStatus
import com.example.photoswooper.stubs.MediaStoreStub
import com.example.photoswooper.ui.viewmodels.MainViewModel
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val store = Robolectric.setupContentProvider(MediaStoreStub::class.java, MediaStore.AUTHORITY)
    private val pictures = File(app.filesDir, "Pictures")
    private lateinit var scenario: ActivityScenario<MainActivity>

    @After fun close() = scenario.close()

    /** A small PNG of one colour, [age] seconds old, in the album [album] */
    private fun photo(name: String, color: Int, age: Long = 0, album: String = "Camera") =
        File(pictures, "$album/$name").apply {
            parentFile!!.mkdirs()
            outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
            setLastModified(System.currentTimeMillis() - age * 1000)
        }

    private fun launch(granted: Boolean = true) {
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        store.addFolder(pictures)
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    private fun <T> viewModel(read: MainViewModel.() -> T): T {
        var result: T? = null
        scenario.onActivity { result = it.viewModel.read() }
        return result as T
    }

    /** Waits until the item at [index] shows */
    private fun waitForMedia(index: Int = 0) =
        compose.waitUntil(5_000) { viewModel { uiState.value.run { currentIndex == index && mediaReady } } }

    @Test fun browseShowsTheNewestItemOnceLoaded() {
        photo("a_old.png", Color.RED, age = 100)
        photo("b_new.png", Color.BLUE)
        launch()
        waitForMedia()
        assertEquals(listOf(1L, 2L).reversed(), viewModel { uiState.value.mediaItems.map { it.id } })
        compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertCountEquals(0)
    }

    @Test fun swipeRightKeepsAndSwipeLeftMarksForDeletion() {
        photo("a.png", Color.RED, age = 10)
        photo("b.png", Color.BLUE, age = 5)
        photo("c.png", Color.GREEN)
        launch()
        waitForMedia()
        compose.onRoot().performTouchInput { swipeRight() }
        waitForMedia(1)
        compose.onRoot().performTouchInput { swipeLeft() }
        waitForMedia(2)
        assertEquals(listOf(MediaStatus.KEEP, MediaStatus.DELETE, null), viewModel { uiState.value.mediaItems.map { it.status } })
        assertEquals(2, viewModel { uiState.value.currentIndex })
    }
}
