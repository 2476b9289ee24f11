/*
 * Runs the app's screen under Robolectric against MediaStoreStub, a content provider registered
 * for the media store authority and pointed at a Pictures folder in the app's files. Each test
 * writes small PNG files whose age sets their date order, launches MainActivity and waits for the
 * current item to be ready. It then drives taps, swipes and dialog clicks through the compose
 * rule. Results are read from the activity's view model on the main thread, from the files on
 * disk, or from the preferences store, which persists across the relaunch in the tutorial test.
 */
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
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import android.provider.Settings
import androidx.lifecycle.Lifecycle
import com.example.photoswooper.data.BooleanPreference
import com.example.photoswooper.data.models.MediaFilter
import com.example.photoswooper.utils.DataStoreInterface
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowToast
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

/**
 * NATIVE graphics lets Bitmap really encode and decode PNGs, so loading and decoding errors behave
 * as they would on a device.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    /**
     * Empty because each test launches the activity itself through ActivityScenario.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Registers the stub as the provider for MediaStore.AUTHORITY, so the app's content resolver
     * queries reach it.
     */
    private val store = Robolectric.setupContentProvider(MediaStoreStub::class.java, MediaStore.AUTHORITY)
    private val pictures = File(app.filesDir, "Pictures")
    private lateinit var scenario: ActivityScenario<MainActivity>

    @After fun close() = scenario.close()

    /** A small PNG of one colour (or [bytes]), [age] seconds old, in the album [album] */
    private fun photo(name: String, color: Int, age: Long = 0, album: String = "Camera", bytes: ByteArray? = null) =
        File(pictures, "$album/$name").apply {
            parentFile!!.mkdirs()
            outputStream().use {
                // Raw bytes let a test write an empty or unreadable file. Otherwise it writes a
                // 4×3 PNG, which is why the info row reads 4×3.
                if (bytes != null) it.write(bytes)
                else Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
            // Sets the age in seconds back from now; the tests expect older files to come later
            // under the default newest-first order.
            setLastModified(System.currentTimeMillis() - age * 1000)
        }

    /**
     * Swipes across the whole root, then waits until thenIndex is current and loaded so the next
     * step sees the new item.
     */
    private fun swipe(right: Boolean, thenIndex: Int) {
        compose.onRoot().performTouchInput { if (right) swipeRight() else swipeLeft() }
        waitForMedia(thenIndex)
    }

    /** a.png, b.png and c.png, from the oldest to the newest */
    private fun threePhotos() {
        photo("a.png", Color.RED, age = 2)
        photo("b.png", Color.BLUE, age = 1)
        photo("c.png", Color.GREEN)
    }

    private fun ids() = viewModel { uiState.value.mediaItems.map { it.id } }

    /**
     * Builds a new wrapper on each read, always over the same application store the app uses.
     */
    private val stored get() = DataStoreInterface(app.getDataStore())

    private fun launch(granted: Boolean = true) {
        // Grants the two media permissions of Android 13 and later.
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        // Registered before the launch so the first fetch finds the files.
        store.addFolder(pictures)
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * onActivity runs the block on the main thread and returns after it, so result is set before
     * the cast. The cast is unchecked, so T may be nullable.
     */
    private fun <T> viewModel(read: MainViewModel.() -> T): T {
        var result: T? = null
        scenario.onActivity { result = it.viewModel.read() }
        return result as T
    }

    /** Waits until the item at [index] shows */
    private fun waitForMedia(index: Int = 0) =
        compose.waitUntil(5_000) { viewModel { uiState.value.run { currentIndex == index && mediaReady } } }

    /**
     * The default filter sorts newest first, so b_new, id 2, comes before a_old, id 1. No
     * indeterminate spinner may remain.
     */
    @Test fun browseShowsTheNewestItemOnceLoaded() {
        photo("a_old.png", Color.RED, age = 100)
        photo("b_new.png", Color.BLUE)
        launch()
        waitForMedia()
        assertEquals(listOf(2L, 1L), ids())
        compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertCountEquals(0)
    }

    /**
     * Right keeps the first item and left marks the second; the third is never swiped and keeps a
     * null status.
     */
    @Test fun swipeRightKeepsAndSwipeLeftMarksForDeletion() {
        threePhotos()
        launch()
        waitForMedia()
        swipe(right = true, thenIndex = 1)
        swipe(right = false, thenIndex = 2)
        assertEquals(listOf(MediaStatus.KEEP, MediaStatus.DELETE, null), viewModel { uiState.value.mediaItems.map { it.status } })
        assertEquals(2, viewModel { uiState.value.currentIndex })
    }

    /**
     * Drags half a width left and holds without lifting. The delete hint appears only after about
     * a second of holding, so 1.1 s of test clock brings it.
     */
    @Test fun holdingADragShowsItsHintAfterASecond() {
        photo("a.png", Color.RED)
        launch()
        waitForMedia()
        compose.onRoot().performTouchInput { down(center); moveBy(Offset(-width / 2f, 0f)) }
        compose.onNodeWithText("Release to mark for deletion").assertDoesNotExist()
        compose.mainClock.advanceTimeBy(1_100)
        compose.onNodeWithText("Release to mark for deletion").assertExists()
    }

    /**
     * After one double tap, a swipe leaves the index at 0 and the status null; a second double tap
     * lets swiping move on again.
     */
    @Test fun doubleTapZoomTurnsSwipingOffUntilTheNextDoubleTap() {
        photo("a.png", Color.RED, age = 1)
        photo("b.png", Color.BLUE)
        launch()
        waitForMedia()
        compose.onRoot().performTouchInput { doubleClick() }
        compose.onRoot().performTouchInput { swipeRight() }
        compose.waitForIdle()
        assertEquals(listOf(0, null), viewModel { listOf(uiState.value.currentIndex, getCurrentMedia()?.status) })
        compose.onRoot().performTouchInput { doubleClick() }
        swipe(right = true, thenIndex = 1)
    }

    /**
     * The 4×3 text is the info row. One tap hides it along with the refresh button, and another
     * tap brings the actions back; each clock advance lets any animation finish.
     */
    @Test fun tapTogglesTheInfoAndActionsRows() {
        photo("a.png", Color.RED)
        launch()
        waitForMedia()
        compose.onNodeWithText("4×3", substring = true).assertExists()
        compose.onRoot().performTouchInput { click() }
        compose.mainClock.advanceTimeBy(1_000)
        compose.onNodeWithText("4×3", substring = true).assertDoesNotExist()
        compose.onNodeWithContentDescription("Refresh").assertDoesNotExist()
        compose.onRoot().performTouchInput { click() }
        compose.mainClock.advanceTimeBy(1_000)
        compose.onNodeWithContentDescription("Refresh").assertExists()
    }

    /**
     * b_broken is newer, so it shows first with the general load error but not the empty-file
     * line. The empty a_empty follows and shows both.
     */
    @Test fun mediaThatFailsToLoadShowsTheErrorAndAnEmptyFileSaysSo() {
        photo("a_empty.png", 0, age = 1, bytes = ByteArray(0))
        photo("b_broken.png", 0, bytes = "not an image".toByteArray())
        launch()
        waitForMedia()
        compose.onNodeWithText("unable to load this file", substring = true).assertExists()
        compose.onNodeWithText(EMPTY_FILE_LINE).assertDoesNotExist()
        swipe(right = true, thenIndex = 1)
        compose.onNodeWithText("The file is empty", substring = true).assertExists()
        compose.onNodeWithText(EMPTY_FILE_LINE).assertExists()
    }

    /**
     * Half a width right while held gives scale 0.8. Moving back before lifting returns to the
     * centre without a swipe. With REDUCE_ANIMATIONS stored as true, the same drag keeps scale 1.
     */
    @Test fun reduceAnimationsKeepsTheDraggedMediaAtFullSize() {
        photo("a.png", Color.RED)
        launch()
        waitForMedia()
        fun scaleWhileDragged(): Float {
            compose.onRoot().performTouchInput { down(center); moveBy(Offset(width / 2f, 0f)) }
            compose.waitForIdle()
            val scale = viewModel { animatedImageScale.value }
            compose.onRoot().performTouchInput { moveBy(Offset(-width / 2f, 0f)); up() }
            compose.waitForIdle()
            return scale
        }
        assertEquals(0.8f, scaleWhileDragged())
        runBlocking { stored.setBooleanSettingValue(BooleanPreference.REDUCE_ANIMATIONS.setting, true) }
        compose.waitForIdle()
        assertEquals(1f, scaleWhileDragged())
    }

    /**
     * Ids come newest first as 3, 2, 1. Keeping 3 and refreshing leaves 2, 1 because swiped items
     * are left out. Marking 2 and keeping 1 swipes all three, so the next fetch is empty and the
     * fetch button stays.
     */
    @Test fun fetchingAgainLeavesOutTheSwipedItems() {
        threePhotos()
        launch()
        waitForMedia()
        swipe(right = true, thenIndex = 1)
        compose.onNodeWithContentDescription("Refresh").performClick()
        compose.waitUntil(5_000) { ids() == listOf(2L, 1L) }
        waitForMedia()
        swipe(right = false, thenIndex = 1)
        compose.onRoot().performTouchInput { swipeRight() }
        compose.onNodeWithText("Fetch more photos/videos").performClick()
        compose.waitUntil(5_000) { viewModel { !uiState.value.fetching } }
        assertEquals(listOf<Long>(), ids())
        compose.onNodeWithText("Fetch more photos/videos").assertExists()
    }

    /**
     * Newest first, the stack is d, c, b, a, and the left swipes on d and b mark two. A cancelled
     * request leaves every file. An OK deletes b and d, and since a and c were swiped, the refetch
     * comes back empty.
     */
    @Test fun theMarkedFilesAreDeletedOnlyAfterTheUserSaysOk() {
        val files = listOf(photo("a.png", Color.RED, age = 3), photo("b.png", Color.BLUE, age = 2),
            photo("c.png", Color.GREEN, age = 1), photo("d.png", Color.BLACK))
        launch()
        waitForMedia()
        swipe(right = false, thenIndex = 1)
        swipe(right = true, thenIndex = 2)
        swipe(right = false, thenIndex = 3)
        compose.onRoot().performTouchInput { swipeRight() }
        compose.onNodeWithText("Permanently delete (2)").performClick()
        compose.waitForIdle()
        scenario.onActivity { store.answerDeleteRequest(it, ok = false) }
        assertEquals(listOf(true, true, true, true), files.map { it.exists() })
        compose.onNodeWithText("Permanently delete (2)").performClick()
        compose.waitForIdle()
        scenario.onActivity { store.answerDeleteRequest(it, ok = true) }
        assertEquals(listOf(true, false, true, false), files.map { it.exists() })
        compose.waitUntil(5_000) { viewModel { uiState.value.run { !fetching && mediaItems.isEmpty() } } }
        compose.onNodeWithText("Fetch more photos/videos").assertExists()
    }

    /**
     * The default order gives ids 3, 1, 2. Clicking the button labelled Descending switches to
     * ascending, so Name with album Holiday yields a.png then c.png, ids 2 then 3.
     */
    @Test fun aConfirmedFilterChoosesTheItemsAndTheirOrder() {
        photo("a.png", Color.RED, age = 2, album = "Holiday")
        photo("b.png", Color.BLUE, age = 1)
        photo("c.png", Color.GREEN, album = "Holiday")
        launch()
        waitForMedia()
        assertEquals(listOf(3L, 1L, 2L), ids())
        compose.onNodeWithContentDescription("Filter and sort").performClick()
        compose.onNodeWithText("Album").performTextInput("Holiday")
        compose.onNodeWithText("Name").performClick()
        compose.onNodeWithText("Descending").performClick()
        compose.onNodeWithText("Confirm").performClick()
        compose.waitUntil(5_000) { ids() == listOf(2L, 3L) }
    }

    /**
     * Cancel must store nothing. The second round changes album, field and direction, then both
     * resets undo them. The wait for keys proves Confirm wrote, and what it wrote equals the
     * default filter.
     */
    @Test fun cancelAndTheResetButtonsLeaveTheDefaultFilter() {
        launch()
        compose.onNodeWithContentDescription("Filter and sort").performClick()
        compose.onNodeWithText("Album").performTextInput("Holiday")
        compose.onNodeWithText("Cancel").performClick()
        compose.waitForIdle()
        assertEquals(MediaFilter(), runBlocking { stored.getMediaFilter().first() })
        compose.onNodeWithContentDescription("Filter and sort").performClick()
        compose.onNodeWithText("Album").performTextInput("Holiday")
        compose.onNodeWithText("Size").performClick()
        compose.onNodeWithText("Descending").performClick()
        compose.onNodeWithContentDescription("Reset album filter to default").performClick()
        compose.onNodeWithContentDescription("Reset sort field & direction to default").performClick()
        compose.onNodeWithText("Confirm").performClick()
        compose.waitUntil(5_000) { runBlocking { app.getDataStore().data.first() }.asMap().isNotEmpty() }
        assertEquals(MediaFilter(), runBlocking { stored.getMediaFilter().first() })
    }

    /**
     * The stored filter says Holiday but the tutorial is unfinished, so the first fetch keeps the
     * default filter and brings both photos. Skip stores the flag and applies the filter, leaving
     * one. The relaunch reads both the flag and the filter from the start.
     */
    @Test fun skippingTheTutorialAppliesTheStoredFilterAndItDoesNotShowAgain() {
        photo("a.png", Color.RED, album = "Holiday")
        photo("b.png", Color.BLUE)
        runBlocking { stored.setMediaFilter(MediaFilter(album = "Holiday")) }
        launch()
        waitForMedia()
        assertEquals(2, ids().size)
        compose.onNodeWithText("Skip").performClick()
        compose.waitUntil(5_000) { ids() == listOf(2L) }
        compose.onNodeWithText("Swipe right to keep").assertDoesNotExist()
        scenario.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitForMedia()
        assertEquals(listOf(2L), ids())
        compose.onNodeWithText("Skip").assertDoesNotExist()
    }

    /**
     * Without permission the request is launched at once, with READ_MEDIA_IMAGES as its first
     * entry, and the button opens the app's details settings. Granting and then passing through
     * STARTED back to RESUMED fires the resume check, and media loads.
     */
    @Test fun withoutPermissionTheScreenAsksForItAndOpensTheSettings() {
        photo("a.png", Color.RED)
        launch(granted = false)
        compose.onNodeWithText("PhotoSwooper needs access", substring = true).assertExists()
        compose.onNodeWithText("Go to permission settings").performClick()
        scenario.onActivity {
            assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(it).lastRequestedPermission.requestedPermissions[0])
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(it).nextStartedActivity.action)
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        waitForMedia()
    }

    /**
     * The first back press shows the toast. After 3 s a second press shows it again, and a third
     * press right after passes through and finishes the activity.
     */
    @Test fun backShowsTheWarningAndASecondBackWithinThreeSecondsLeaves() {
        launch()
        fun back() {
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.waitForIdle()
        }
        back()
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast())
        compose.mainClock.advanceTimeBy(3_000)
        back()
        assertEquals(2, ShadowToast.shownToastCount())
        var finishing = false
        back()
        scenario.onActivity { finishing = it.isFinishing }
        assertEquals(true, finishing)
    }
}

/**
 * The line expected only under an empty file's error text.
 */
private const val EMPTY_FILE_LINE = "This was likely because the file is empty"
