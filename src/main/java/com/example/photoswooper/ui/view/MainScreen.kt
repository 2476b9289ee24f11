/*
 * Draws the main screen from the view model's state and the stored settings. It first makes sure
 * the media permission is held, asking for it and checking again on every resume. Once the
 * permission is held and the stack is empty, it loads the stored filter into the view model if the
 * tutorial is done, then hands off to mainScreenResetItems. The swipe state reports its target
 * value mid-drag to the haptics and hint helper and its settled value to the view-model helper.
 * The centre shows the permission prompt, the current media, a spinner while fetching, or the
 * end-of-stack buttons, in that order of priority. The filter dialog saves to the store before the
 * view model rereads the filter.
 */
package com.example.photoswooper.ui.view

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.format.Formatter
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.DraggableAnchors
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import coil3.ImageLoader
import com.example.photoswooper.R
import com.example.photoswooper.data.BooleanPreference
import com.example.photoswooper.data.models.MediaFilter
import com.example.photoswooper.data.models.MediaStatus
import com.example.photoswooper.getDataStore
import com.example.photoswooper.ui.components.FilterDialog
import com.example.photoswooper.ui.components.SwipeableMediaWithIndicatorIcons
import com.example.photoswooper.ui.viewmodels.MainViewModel
import com.example.photoswooper.ui.viewmodels.deleteMarkedMedia
import com.example.photoswooper.ui.viewmodels.endTutorial
import com.example.photoswooper.utils.DataStoreInterface
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * From Android 13, reading media needs separate image and video permissions; earlier versions use
 * the single storage-read permission. Every entry must be granted.
 */
private val mediaPermissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
} else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

/**
 * The stack of media, one at a time, with the swipe gestures, the info and actions rows, the
 * tutorial and the filter dialog. Asks for the media permission first.
 */
@Composable
fun MainScreen(viewModel: MainViewModel, imageLoader: ImageLoader) {
    val context = LocalContext.current
    val view = LocalView.current
    val coroutineScope = rememberCoroutineScope()
    // Remembered so recompositions reuse one wrapper; getDataStore hands back the same
    // application-wide store anyway.
    val dataStoreInterface = remember { DataStoreInterface(context.getDataStore()) }
    val uiState by viewModel.uiState.collectAsState()
    val tutorial = BooleanPreference.TUTORIAL_COMPLETED.setting
    // Starts as completed so the tutorial doesn't flash before the stored value is read
    val tutorialCompleted by dataStoreInterface.getBooleanSettingValue(tutorial).collectAsState(initial = true)
    // Holds the defaults until the stored filter has been read; the filter dialog opens with
    // whatever value has arrived by then.
    val storedFilter by dataStoreInterface.getMediaFilter().collectAsState(initial = MediaFilter())
    var showFilterDialog by remember { mutableStateOf(false) }
    val iconSize = dimensionResource(R.dimen.small_icon)
    val padding = dimensionResource(R.dimen.padding_medium)

    // Uses all, so granting only images still counts as not permitted.
    fun permitted() = mediaPermissions.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }
    // Starts from the real grant state, so no request is launched when access was already given.
    var permissionGranted by remember { mutableStateOf(permitted()) }
    val permissionLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            // The result map is ignored; checking again gives the same answer the rest of the
            // screen uses.
            permissionGranted = permitted()
        }
    // The user may grant it in the system settings and come back
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { permissionGranted = permitted() }
    // Keyed on permissionGranted, so it runs on first composition and on each change. A denied
    // state launches the request, and a grant with an empty stack loads media. A view model kept
    // across recreation still has its items, so they aren't fetched again.
    LaunchedEffect(permissionGranted) {
        if (!permissionGranted) permissionLauncher.launch(mediaPermissions)
        else if (uiState.mediaItems.isEmpty()) {
            // The tutorial shows the default filter's media
            if (dataStoreInterface.getBooleanSettingValue(tutorial).first()) viewModel.updateMediaFilterFromDataStore()
            // Runs whether or not the stored filter was loaded, so during the tutorial the view
            // model keeps the filter it already holds.
            viewModel.mainScreenResetItems()
        }
    }

    // While enabled, the handler takes the first back press. It then turns itself off so the next
    // press reaches the default handler, which finishes the activity. mainScreenExitWarning gets
    // the flag to turn it back on, and the test expects a second warning three seconds later.
    val backToExitWarningEnabled = remember { mutableStateOf(true) }
    BackHandler(backToExitWarningEnabled.value) {
        Toast.makeText(context, R.string.press_back_again_to_exit, Toast.LENGTH_SHORT).show()
        backToExitWarningEnabled.value = false
        coroutineScope.launch { mainScreenExitWarning(backToExitWarningEnabled) }
    }

    val anchoredDraggableState = remember {
        // Anchors at the three DragAnchors offsets: minus half the screen width, zero and plus
        // half. It starts centred and is remembered so a drag survives recomposition.
        AnchoredDraggableState(DragAnchors.Center, DraggableAnchors { DragAnchors.entries.forEach { it at it.offset } })
    }
    val displayDeleteHint = remember { mutableStateOf(false) }
    val displayKeepHint = remember { mutableStateOf(false) }
    // targetValue changes mid-drag, before release, so the haptics and the delete and keep hints
    // react while the finger is still down.
    LaunchedEffect(anchoredDraggableState.targetValue) {
        anchoredDraggableState.mainScreenDragAnchorHaptics(
            anchoredDraggableState.targetValue, view, displayDeleteHint, displayKeepHint
        )
    }
    // settledValue changes only when the drag has come to rest on an anchor, so the view model
    // hears only of a finished swipe.
    LaunchedEffect(anchoredDraggableState.settledValue) {
        anchoredDraggableState.mainScreenDragAnchorViewModel(anchoredDraggableState.settledValue, viewModel)
    }

    // Null when the stack is empty or the index has run past its end, which selects the
    // end-of-stack branch below.
    val media = viewModel.getCurrentMedia()
    Column(Modifier.fillMaxSize().safeDrawingPadding()) {
        if (!tutorialCompleted) Card(Modifier.padding(padding)) {
            Column(Modifier.padding(padding)) {
                for ((title, description) in listOf(
                    R.string.tutorial_swipe_right_title to R.string.tutorial_swipe_right_desc,
                    R.string.tutorial_swipe_left_title to R.string.tutorial_swipe_left_desc
                )) {
                    Text(stringResource(title), style = MaterialTheme.typography.titleMedium)
                    Text(stringResource(description), style = MaterialTheme.typography.bodyMedium)
                }
                Button(
                    onClick = {
                        coroutineScope.launch {
                            // The flag is stored first. The card hides once the flow emits true,
                            // and later launches read the stored flag.
                            dataStoreInterface.setBooleanSettingValue(tutorial, true)
                            viewModel.endTutorial()
                        }
                    },
                    modifier = Modifier.align(Alignment.End),
                    content = `ComposableSingletons$MainScreenKt`.skipText
                )
            }
        }
        // weight(1f) gives this box all the height the tutorial card leaves, so the media and its
        // overlays fill the rest.
        Box(Modifier.weight(1f).fillMaxWidth()) {
            val centre = Modifier.align(Alignment.Center).padding(padding)
            // Branch order matters: without permission nothing else shows, and a current item wins
            // over the spinner.
            when {
                !permissionGranted -> Column(centre, horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(stringResource(R.string.media_permission_request), textAlign = TextAlign.Center)
                    Button(
                        onClick = {
                            context.startActivity(
                                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                            )
                        },
                        content = `ComposableSingletons$MainScreenKt`.goToPermissionSettingsText
                    )
                }
                media != null -> SwipeableMediaWithIndicatorIcons(
                    media, viewModel, imageLoader, anchoredDraggableState, displayDeleteHint.value, displayKeepHint.value
                )
                uiState.fetching -> CircularProgressIndicator(centre)
                else -> Column(centre, horizontalAlignment = Alignment.CenterHorizontally) {
                    // Counts every item of the batch marked for deletion; two of four in the test
                    // gives "Permanently delete (2)".
                    val marked = uiState.mediaItems.filter { it.status == MediaStatus.DELETE }
                    // With nothing marked the delete button is absent, leaving only the fetch
                    // button.
                    if (marked.isNotEmpty()) {
                        Button(onClick = { coroutineScope.launch { viewModel.deleteMarkedMedia(marked.map { it.uri }) } }) {
                            Icon(painterResource(R.drawable.trash), null, Modifier.size(iconSize))
                            Text("${stringResource(R.string.permanently_delete)} (${marked.size})")
                        }
                    }
                    Button(
                        onClick = { coroutineScope.launch { viewModel.mainScreenResetItems() } },
                        content = `ComposableSingletons$MainScreenKt`.fetchMoreText
                    )
                }
            }

            // Reads, for example, "4×3 · " followed by the short file size. It hides together with
            // the actions row when the tap toggle turns them off.
            if (uiState.showInfoAndFloatingActions && media != null) Text(
                "${media.resolution} · ${Formatter.formatShortFileSize(context, media.size)}",
                Modifier.align(Alignment.TopCenter).padding(padding)
            )
            // The actions need permission but not a current item, so refresh and filter stay
            // available at the end of the stack.
            if (uiState.showInfoAndFloatingActions && permissionGranted) {
                Row(Modifier.align(Alignment.BottomCenter).padding(padding), Arrangement.spacedBy(padding)) {
                    // The tests find the refresh button by its content description.
                    FilledTonalButton(
                        onClick = { coroutineScope.launch { viewModel.mainScreenResetItems() } },
                        modifier = Modifier.semantics { contentDescription = "Refresh" },
                        content = `ComposableSingletons$MainScreenKt`.refreshIcon
                    )
                    FilledTonalButton(onClick = { showFilterDialog = true }) {
                        Icon(painterResource(R.drawable.funnel), "Filter and sort", Modifier.size(iconSize))
                    }
                }
            }
        }
    }

    // Confirm closes the dialog first, then stores the filter, rereads it into the view model and
    // resets. The reread starts after the edit has finished, so it sees the new filter.
    if (showFilterDialog) FilterDialog(storedFilter, onDismiss = { showFilterDialog = false }) { filter ->
        showFilterDialog = false
        coroutineScope.launch {
            dataStoreInterface.setMediaFilter(filter)
            viewModel.updateMediaFilterFromDataStore()
            viewModel.mainScreenResetItems()
        }
    }
}
