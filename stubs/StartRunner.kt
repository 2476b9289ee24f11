// The start command's stand-in phone, not a test: runs MainActivity under Robolectric on the photos and
// videos of the folder -Dmedia (served by MediaStoreStub), grants the media permission as the user
// would, performs the user's gestures of -Dgestures (comma-separated: swipe left, swipe right, tap,
// double tap, back, click TEXT, type TEXT into FIELD, ok, cancel; ok and cancel answer the delete
// request), prints what the screen shows after each and writes target/screenshot.png.
package com.example.photoswooper.stubs

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.click
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.photoswooper.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartRunner {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val store = Robolectric.setupContentProvider(MediaStoreStub::class.java, MediaStore.AUTHORITY)
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Test fun run() {
        store.addFolder(File(System.getProperty("media") ?: error("name the folder with -Dmedia=DIR")))
        // The permissions are granted on the shadow application before launch, so no permission
        // dialog appears. On a real device, READ_MEDIA_IMAGES and READ_MEDIA_VIDEO are runtime
        // permissions that the user must accept in a system dialog.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        show("start")
        val gestures = System.getProperty("gestures").orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }
        for (gesture in gestures) {
            val screen = compose.onAllNodes(isRoot())[0]
            when {
                gesture == "swipe left" -> screen.performTouchInput { swipeLeft() }
                gesture == "swipe right" -> screen.performTouchInput { swipeRight() }
                gesture == "tap" -> screen.performTouchInput { click() }.also { compose.mainClock.advanceTimeBy(1_000) }
                gesture == "double tap" -> screen.performTouchInput { doubleClick() }
                gesture == "back" -> scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
                // No system confirmation dialog is shown. The answer goes straight to the
                // activity's onActivityResult through answerDeleteRequest.
                gesture == "ok" || gesture == "cancel" -> scenario.onActivity { store.answerDeleteRequest(it, gesture == "ok") }
                gesture.startsWith("click ") -> gesture.removePrefix("click ").let {
                    compose.onNode(hasText(it) or hasContentDescription(it)).performClick()
                }
                gesture.startsWith("type ") -> gesture.removePrefix("type ").split(" into ").let { (text, field) ->
                    compose.onNodeWithText(field).performTextInput(text)
                }
                else -> error("unknown gesture '$gesture'")
            }
            show(gesture)
        }
        scenario.onActivity {
            val view = it.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/screenshot.png").outputStream().use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
        }
        println("screenshot: target/screenshot.png")
    }

    /** Prints the texts on the screen, the current item and the swiped ones, once the screen has settled */
    private fun show(after: String) {
        // The stored settings are written on another thread
        compose.waitForIdle()
        Thread.sleep(500)
        runCatching {
            compose.waitUntil(5_000) {
                var settled = true
                scenario.onActivity { settled = it.viewModel.uiState.value.run { !fetching && (mediaReady || currentIndex >= mediaItems.size) } }
                settled
            }
        }
        val texts = mutableListOf<String>()
        fun collect(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { texts += "[$it]" }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { if (it.isNotEmpty()) texts += "<$it>" }
            node.children.forEach(::collect)
        }
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::collect)
        println("== after $after")
        println("screen: ${texts.joinToString(" | ")}")
        ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
        if (scenario.state.isAtLeast(androidx.lifecycle.Lifecycle.State.CREATED)) scenario.onActivity {
            val state = it.viewModel.uiState.value
            val current = state.mediaItems.getOrNull(state.currentIndex)
            println("current: " + (current?.let { media -> "${state.currentIndex + 1} of ${state.mediaItems.size}: ${name(media.uri)} (${media.type}, ${media.resolution})" } ?: "none"))
            println("swiped: " + state.mediaItems.filter { media -> media.status != null }.joinToString { media -> "${name(media.uri)} ${media.status}" })
        } else println("the app has closed")
    }

    private fun name(uri: Uri) = app.contentResolver.query(uri, arrayOf("_data"), null, null, null)!!.use {
        if (it.moveToFirst()) File(it.getString(0)).name else "deleted"
    }
}
