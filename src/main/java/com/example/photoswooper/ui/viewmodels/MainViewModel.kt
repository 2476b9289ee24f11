package com.example.photoswooper.ui.viewmodels

import android.net.Uri
import android.os.Handler
import androidx.compose.animation.core.Animatable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import com.example.photoswooper.data.models.Media
import com.example.photoswooper.data.models.MediaFilter
import com.example.photoswooper.data.models.MediaStatus
import com.example.photoswooper.data.models.MediaType
import com.example.photoswooper.utils.ContentResolverInterface
import com.example.photoswooper.utils.DataStoreInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** How many items one fetch brings */
const val MEDIA_BATCH_SIZE = 30

/**
 * @property mediaReady the current item has been drawn, or has failed to load
 * @property fetching a new batch is being read from the media store
 */
data class MainUiState(
    val mediaItems: List<Media> = emptyList(),
    val currentIndex: Int = 0,
    val mediaReady: Boolean = false,
    val mediaAspectRatio: Float = 1f,
    val showInfoAndFloatingActions: Boolean = true,
    val fetching: Boolean = false
)

/**
 * Holds the stack of media that the user swipes through. Videos play on [player]; [onDeletion] asks
 * the system to delete the given media.
 */
class MainViewModel(
    private val contentResolverInterface: ContentResolverInterface,
    private val dataStoreInterface: DataStoreInterface,
    private val player: Player,
    val onDeletion: suspend (List<Uri>) -> Unit
) : ViewModel() {
    /**
     * Written only here; the screen reads the immutable flow.
     */
    private val _uiState = MutableStateFlow(MainUiState())
    val uiState = _uiState.asStateFlow()

    /** Scale of the current media: 0 while the next one loads, 1 once it shows */
    val animatedImageScale = Animatable(1f)

    private var mediaFilter = MediaFilter()

    /** Hashes of the items swiped in this run, which later fetches leave out */
    private val swipedHashes = mutableSetOf<String>()

    /** The player may only be used on the thread that created it */
    private val playerHandler = Handler(player.applicationLooper)

    /**
     * Player callbacks arrive on the player's application looper.
     */
    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            if (playbackState == Player.STATE_READY) onMediaLoaded()
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            // Height is 0 while the size is unknown, and dividing by it would give an infinite
            // ratio. Example: 1920×1080 with pixel ratio 1 gives about 1.78.
            if (videoSize.height > 0) _uiState.update {
                it.copy(mediaAspectRatio = videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height)
            }
        }

        // A failed video is marked with its error and still counts as loaded, so the screen stops
        // waiting.
        override fun onPlayerError(error: PlaybackException) = onMediaError(error.localizedMessage)
    }

    init {
        player.addListener(playerListener)
    }

    /**
     * The player outlives this view model, so the listener must be removed or it keeps updating a
     * cleared state.
     */
    override fun onCleared() = player.removeListener(playerListener)

    fun getCurrentMedia(): Media? = uiState.value.mediaItems.getOrNull(uiState.value.currentIndex)

    fun markItem(status: MediaStatus) {
        val media = getCurrentMedia() ?: return
        // The hash is recorded even if the item is later swiped again, so refetches never bring it
        // back.
        swipedHashes += media.hash
        updateCurrentMedia(media.copy(status = status))
    }

    fun next() {
        // The index may pass the end of the list; getCurrentMedia then returns null.
        _uiState.update { it.copy(currentIndex = it.currentIndex + 1, mediaReady = false) }
        showCurrentMedia()
    }

    fun onMediaLoaded() {
        _uiState.update { it.copy(mediaReady = true) }
        // snapTo suspends, so it runs in viewModelScope.
        viewModelScope.launch { animatedImageScale.snapTo(1f) }
    }

    fun onMediaError(message: String?) {
        // A null message becomes empty, because the failure test is decodingError != null.
        getCurrentMedia()?.let { updateCurrentMedia(it.copy(decodingError = message.orEmpty())) }
        onMediaLoaded()
    }

    fun toggleInfoAndFloatingActionsRow() =
        _uiState.update { it.copy(showInfoAndFloatingActions = !it.showInfoAndFloatingActions) }

    /** Replaces the stack with a new batch from the media store */
    suspend fun resetAndGetNewMediaItems() {
        // Clearing first shows the spinner, and showCurrentMedia stops any playing video.
        _uiState.update { it.copy(mediaItems = emptyList(), currentIndex = 0, mediaReady = false, fetching = true) }
        showCurrentMedia()
        // A copy, so the IO read never sees hashes added while it runs.
        val excluded = swipedHashes.toSet()
        val media = withContext(Dispatchers.IO) {
            contentResolverInterface.getMedia(mediaFilter, excluded, MEDIA_BATCH_SIZE)
        }
        _uiState.update { it.copy(mediaItems = media, fetching = false) }
        showCurrentMedia()
    }

    suspend fun updateMediaFilterFromDataStore() {
        mediaFilter = dataStoreInterface.getMediaFilter().first()
    }

    private fun updateCurrentMedia(media: Media) = _uiState.update {
        // A new list each time, so the old state value is never mutated.
        it.copy(mediaItems = it.mediaItems.toMutableList().apply { set(it.currentIndex, media) })
    }

    /** Plays the current item if it is a video; an item that already failed shows its error at once */
    private fun showCurrentMedia() {
        val media = getCurrentMedia()
        // An item that already failed will not trigger a player event, so loading ends here.
        if (media?.decodingError != null) onMediaLoaded()
        // The player is cleared even for a photo or no item, so a previous video stops.
        playerHandler.post {
            player.clearMediaItems()
            if (media?.type == MediaType.VIDEO && media.decodingError == null) {
                player.setMediaItem(MediaItem.fromUri(media.uri))
                player.prepare()
                player.play()
            }
        }
    }
}
