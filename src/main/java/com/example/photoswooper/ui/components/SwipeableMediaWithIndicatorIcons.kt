package com.example.photoswooper.ui.components

import android.content.res.Resources
import android.view.HapticFeedbackConstants
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.AnchoredDraggableDefaults
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.anchoredDraggable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.media3.ui.compose.PlayerSurface
import androidx.media3.ui.compose.SURFACE_TYPE_TEXTURE_VIEW
import coil3.ImageLoader
import coil3.compose.AsyncImage
import com.example.photoswooper.R
import com.example.photoswooper.data.BooleanPreference
import com.example.photoswooper.data.models.Media
import com.example.photoswooper.data.models.MediaStatus
import com.example.photoswooper.data.models.MediaType
import com.example.photoswooper.getDataStore
import com.example.photoswooper.getPlayer
import com.example.photoswooper.ui.view.DragAnchors
import com.example.photoswooper.ui.viewmodels.MainViewModel
import com.example.photoswooper.utils.DataStoreInterface
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * Composable function that allows the user to swipe left/right to trigger
 * keep or delete actions on a photo or video
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun SwipeableMediaWithIndicatorIcons(
    media: Media,
    viewModel: MainViewModel,
    imageLoader: ImageLoader,
    anchoredDraggableState: AnchoredDraggableState<DragAnchors>,
    displayDeleteHint: Boolean,
    displayKeepHint: Boolean,
    modifier: Modifier = Modifier
) {
    // Used for haptic feedback
    val view = LocalView.current

    // Get coroutine scope for use in non-suspending handlers
    val coroutineScope = rememberCoroutineScope()

    // Set up data store
    val context = LocalContext.current
    val dataStore = context.getDataStore()
    // A new interface object is built on every recomposition; the flow it returns is collected
    // just below.
    val dataStoreInterface = DataStoreInterface(dataStore)

    // Get reduceAnimations so we can reduce animations if necessary
    val reduceAnimationsFlow =
        dataStoreInterface.getBooleanSettingValue(BooleanPreference.REDUCE_ANIMATIONS.setting)
    // Starts as false, so full animations run until the stored setting is read.
    val reduceAnimations by reduceAnimationsFlow.collectAsState(initial = false)

    // Get UI state so we can check if the media is ready
    val uiState = viewModel.uiState.collectAsState()

    // Get the current Media object from the list of loaded media
    // By default, this will be set to null so the app doesn't crash when
    // the current index is outside the list of loaded media
    var selectedMedia: Media?
    try {
        // Reading past the end of the list yields null instead of crashing, which happens while
        // the next batch loads.
        selectedMedia = uiState.value.mediaItems[uiState.value.currentIndex]
    } catch (_: IndexOutOfBoundsException) {
        selectedMedia = null
    }

    // Id of the media that was last handled once it became ready
    var cachedMediaId by rememberSaveable {
        // 0 means no media has been handled yet.
        mutableLongStateOf(0L)
    }

    // Values used for animations
    val alphaValue = remember { mutableFloatStateOf(1f) }
    val indicatorIconsAlpha = remember { mutableFloatStateOf(0f) }
    val zoomScale = remember { mutableFloatStateOf(1f) }
    val zoomOffset = remember { mutableStateOf(Offset.Zero) }

    // Animated values for the zoom transform
    val animatedOffsetX = animateFloatAsState(targetValue = zoomOffset.value.x)
    val animatedOffsetY = animateFloatAsState(targetValue = zoomOffset.value.y)
    val animatedZoomScale = animateFloatAsState(targetValue = zoomScale.floatValue)

    // Determine if swiping actions should be enabled based on the zoom scale
    val swipingEnabled = zoomScale.floatValue == 1f

    // React once the UI state reports the media as ready
    LaunchedEffect(uiState.value.mediaReady) {
        if (uiState.value.mediaReady) {
            coroutineScope.launch {
                // The id is saved across recreation, so the tick only fires for media that has not
                // yet been handled, not on every change of mediaReady. It starts at 0, so media
                // with id 0 never ticks.
                if (cachedMediaId != media.id) {
                    cachedMediaId = media.id
                    view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                }
            }
        }
    }

    // Update the scaling value when the user drags the composable
    LaunchedEffect(anchoredDraggableState.requireOffset()) {
        if (!reduceAnimations) {
            // Animate composable to the scale
            // This is used to give the screen a bit of a 3D effect, but can be
            // disabled if the user wants
            if (uiState.value.mediaReady) {
                // Scale runs from 1.25 at rest down by half the drag fraction, so it reaches 1 at
                // half way and is held there: at a quarter of the Right anchor offset the value is
                // 1.25 - 0.125 = 1.125, clamped to 1. The 0.80 floor is never reached because the
                // fraction is taken as an absolute value.
                viewModel.animatedImageScale.snapTo(
                    (1.25f - (abs(
                        anchoredDraggableState.requireOffset()
                    ) / DragAnchors.Right.offset) / 2f)
                        .coerceIn(minimumValue = 0.80f, maximumValue = 1f)
                )
            }

            // Fade the screen out as the user drags further
            alphaValue.floatValue =
                3f * (1f - (abs(anchoredDraggableState.requireOffset()) / DragAnchors.Right.offset))
                    .coerceIn(minimumValue = 0f, maximumValue = 1f)
        }

        // Fade the indicator icons in as the user drags
        indicatorIconsAlpha.floatValue =
            2f * (abs(anchoredDraggableState.requireOffset()) / DragAnchors.Right.offset).coerceIn(
                minimumValue = 0f, maximumValue = 1f
            )
    }

    // Reset the pan offset once the zoom scale is back to 1
    LaunchedEffect(zoomScale.floatValue) {
        // Swiping is on only at a scale of exactly 1, so the pan offset is cleared only after a
        // full zoom-out.
        if (swipingEnabled) {
            zoomOffset.value = Offset.Zero
        }
    }

    Box(contentAlignment = Alignment.Center) {
        // The icons are hidden while zoomed, because drag gestures then pan the image instead of
        // swiping.
        if (swipingEnabled) {
            // Add indicator icons
            IndicatorIconRow(
                anchoredDraggableState.targetValue,
                displayKeepHint,
                displayDeleteHint,
                modifier = Modifier.alpha(indicatorIconsAlpha.floatValue)
            )
        }

        // Show a progress indicator if the app is waiting for the next lot of media to load
        if (!uiState.value.mediaReady) {
            // Shown under the media box, so it stays visible only while the media has not drawn
            // anything.
            CircularProgressIndicator()
        }

        // Create a Box that will hold our media objects and set their transitions
        Box(
            modifier = modifier.then(
                Modifier
                    .fillMaxSize()
                    .alpha(alphaValue.floatValue)
                    .clipToBounds()

                    // Detect when the user taps or double-taps the screen
                    .pointerInput(Unit) {
                        detectTapGestures(
                            // Double-tapping the screen zooms in/out and allows
                            // the user to pan around the image
                            onDoubleTap = {
                                // Reset zoom values
                                if (zoomScale.floatValue > 1f) zoomScale.floatValue = 1f

                                // Zoom and centre the photo
                                else {
                                    // Zoom and store offset value
                                    zoomScale.floatValue = 2f

                                    // Set offset based on the screen size, the media height and double-tap position
                                    // Note: the height is read after the last "×" in the media resolution
                                    val offsetX =
                                        -it.x - (Resources.getSystem().displayMetrics.widthPixels / 25f)
                                    // If the resolution is null or has no "×", the vertical term
                                    // is 0. toFloat throws NumberFormatException if the text after
                                    // the last "×" is not a number.
                                    val offsetY =
                                        -it.y + (media.resolution?.substringAfterLast("×")?.toFloat() ?: 0f) / 25f
                                    zoomOffset.value = Offset(offsetX, offsetY)
                                }
                            },

                            // Toggle the display of the info and FAB rows on the screen
                            onTap = {
                                viewModel.toggleInfoAndFloatingActionsRow()
                            }
                        )
                    }
                    .then(
                        // Allow the user to pan and zoom around the image
                        // if the image is zoomed in
                        if (swipingEnabled) {
                            // Modifier to allow swipe-to-delete/keep actions
                            Modifier.anchoredDraggable(
                                anchoredDraggableState,
                                Orientation.Horizontal,
                                flingBehavior = AnchoredDraggableDefaults.flingBehavior(
                                    state = anchoredDraggableState,
                                    animationSpec = tween(100)
                                )
                            ).offset {
                                // Moves the content with the drag; the vertical position stays at
                                // 0.
                                IntOffset(
                                    anchoredDraggableState.requireOffset()
                                        .roundToInt(), 0
                                )
                            }
                        } else {
                            // Modifier options to pan/zoom around the image
                            Modifier
                                .pointerInput(Unit) {
                                    detectTransformGestures { centroid, pan, zoom, _ ->
                                        val oldScale = zoomScale.floatValue
                                        // Zoom is kept between 1 and 5. Reaching exactly 1 turns
                                        // swiping back on and, through the effect keyed on the
                                        // scale, clears the pan offset.
                                        val newScale =
                                            (zoomScale.floatValue * zoom).coerceIn(1f, 5f)

                                        // Keeps the point under the pinch centroid fixed while
                                        // scaling, because the graphics layer scales from the
                                        // top-left corner: zooming from 1 to 2 at centroid (100,
                                        // 50) shifts the offset by (-100, -50) plus the pan.
                                        zoomOffset.value = zoomOffset.value + (pan + centroid * (oldScale - newScale))
                                        zoomScale.floatValue = newScale
                                    }
                                }
                                .graphicsLayer {
                                    scaleX = animatedZoomScale.value
                                    scaleY = animatedZoomScale.value
                                    translationX = animatedOffsetX.value
                                    translationY = animatedOffsetY.value
                                    // The origin is the top-left corner so the offset maths in the
                                    // gesture handler above holds; a centred origin would shift
                                    // the image by a different amount.
                                    transformOrigin = TransformOrigin(0f, 0f)
                                }
                        }
                    )
            ),
            contentAlignment = Alignment.Center
        ) {
            Box(
                // The media will be scaled down from the size determined above,
                // and will snap back to its normal size once the user
                // has released their finger from the screen
                modifier = Modifier.scale(viewModel.animatedImageScale.value),
                contentAlignment = Alignment.TopStart
            ) {
                // A null selectedMedia also passes this check, so when the index is out of range
                // the media is still rendered from the media parameter.
                if (selectedMedia?.decodingError == null) {
                    when (media.type) {
                        // The media is a photo, use an AsyncImage object
                        MediaType.PHOTO -> {
                            AsyncImage(
                                model = media.uri,
                                contentDescription = null,
                                imageLoader = imageLoader,
                                modifier = Modifier.fillMaxSize(),
                                onSuccess = {
                                    viewModel.onMediaLoaded()
                                },
                                onError = { error ->
                                    viewModel.onMediaError(error.result.throwable.localizedMessage ?: error.result.throwable.message)
                                },
                                contentScale = ContentScale.Fit
                            )
                        }

                        // The media is a video, use a PlayerSurface object
                        MediaType.VIDEO -> {
                            // Every video uses the same player from getPlayer, so only the current
                            // media plays.
                            val player = getPlayer()
                            PlayerSurface(
                                player = player,
                                modifier = Modifier
                                    .aspectRatio(uiState.value.mediaAspectRatio)
                                    .fillMaxSize(),
                                surfaceType = SURFACE_TYPE_TEXTURE_VIEW
                            )
                        }
                    }
                }

                // The media was unable to be decoded - show the error message to the user
                else {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = buildAnnotatedString {
                                append("PhotoSwooper was unable to load this file with error:\n")
                                pushStyle(
                                    SpanStyle(
                                        fontFamily = FontFamily.Monospace
                                    )
                                )
                                // selectedMedia is non-null here, because a null value would have
                                // taken the branch above.
                                append(selectedMedia.decodingError)
                                pop()
                            },
                            color = MaterialTheme.colorScheme.error,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyMedium
                        )

                        // Let the user know if the error was likely due to a file of size 0
                        if (viewModel.getCurrentMedia()?.size == 0L) {
                            Text(
                                modifier = Modifier.padding(top = dimensionResource(R.dimen.padding_large)),
                                text = "This was likely because the file is empty",
                                color = MaterialTheme.colorScheme.error,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.bodyMedium

                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Composable that displays the keep icon on the left side of the screen and the
 * delete icon on the right side, highlighted according to the current anchor
 */
@Composable
private fun IndicatorIconRow(
    currentAnchor: DragAnchors, displayKeepHint: Boolean, displayDeleteHint: Boolean,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Keep
        Column(
            modifier = Modifier.widthIn(min = 96.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Highlight the keep icon when the media is dragged to the right
            val animColor by animateColorAsState(
                targetValue = when (currentAnchor) {
                    // Dragging to the Right anchor means keep.
                    DragAnchors.Right -> MaterialTheme.colorScheme.primary
                    // The keep icon fades to the surface colour while the media is heading for
                    // delete, which leaves only the delete icon highlighted.
                    DragAnchors.Left -> MaterialTheme.colorScheme.surface
                    else -> MaterialTheme.colorScheme.surfaceVariant
                }, label = "keepIconColour"
            )

            // Display a keep icon at the start of the screen
            Icon(
                painter = painterResource(MediaStatus.KEEP.iconDrawableId),
                contentDescription = null,
                modifier = Modifier
                    .size(dimensionResource(R.dimen.medium_icon))
                    .animateContentSize(),
                tint = animColor
            )

            // Display a hint to the user explaining the gesture
            AnimatedVisibility(
                visible = displayKeepHint,
                enter = expandVertically(spring(dampingRatio = 0.75f, stiffness = 400f)),
                exit = shrinkVertically(spring(dampingRatio = 0.75f, stiffness = 400f)),
                label = "keepHint",
                content = `ComposableSingletons$SwipeableMediaWithIndicatorIconsKt`.keepHint
            )
        }

        // Delete
        Column(
            modifier = Modifier.widthIn(min = 96.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Highlight the delete icon when the media is dragged to the left
            val animColor by animateColorAsState(
                targetValue = when (currentAnchor) {
                    // Dragging to the Left anchor means delete.
                    DragAnchors.Left -> MaterialTheme.colorScheme.error
                    // The delete icon fades while the media is heading for keep.
                    DragAnchors.Right -> MaterialTheme.colorScheme.surface
                    else -> MaterialTheme.colorScheme.surfaceVariant
                }, label = "deleteIconColour"
            )

            // Display a delete icon at the end of the screen
            Icon(
                painter = painterResource(MediaStatus.DELETE.iconDrawableId),
                contentDescription = null,
                modifier = Modifier.size(dimensionResource(R.dimen.medium_icon)),
                tint = animColor
            )

            // Display a hint to the user explaining the gesture
            AnimatedVisibility(
                visible = displayDeleteHint,
                enter = expandVertically(spring(dampingRatio = 0.75f, stiffness = 400f)),
                exit = shrinkVertically(spring(dampingRatio = 0.75f, stiffness = 400f)),
                label = "deleteHint",
                content = `ComposableSingletons$SwipeableMediaWithIndicatorIconsKt`.deleteHint
            )
        }
    }
}
