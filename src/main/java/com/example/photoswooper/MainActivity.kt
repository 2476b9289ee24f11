/*
 * Hosts the app's single screen and owns two app-wide resources: the preferences store, created
 * once per application, and the video player, kept in a top-level variable so it survives activity
 * recreation and is released only when the activity finishes. The view model is built lazily on
 * its first read, after onCreate has created the player, and gets deleteMedia as its deletion
 * callback. Deletion either asks the system for consent, whose answer arrives in onActivityResult,
 * or deletes directly. Only an OK answer or a direct deletion leads on to
 * resetMediaItemsAfterDeletion.
 */
package com.example.photoswooper

import android.app.RecoverableSecurityException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.media3.exoplayer.ExoPlayer
import coil3.ImageLoader
import com.example.photoswooper.ui.view.MainScreen
import com.example.photoswooper.ui.viewmodels.MainViewModel
import com.example.photoswooper.ui.viewmodels.resetMediaItemsAfterDeletion
import com.example.photoswooper.utils.ContentResolverInterface
import com.example.photoswooper.utils.DELETE_FILE_GROUP_REQUEST_CODE
import com.example.photoswooper.utils.DELETE_FILE_REQUEST_CODE
import com.example.photoswooper.utils.DataStoreInterface
import java.util.WeakHashMap
import kotlinx.coroutines.launch

/**
 * Keyed by the application context, so every activity and composable shares one store.
 * getDataStore synchronizes on this map so two callers can't both create a store for the same
 * file, which DataStore refuses.
 */
private val dataStores = WeakHashMap<Context, DataStore<Preferences>>()

/** The app's stored settings: one store for the application */
fun Context.getDataStore(): DataStore<Preferences> = synchronized(dataStores) {
    dataStores.getOrPut(applicationContext) {
        PreferenceDataStoreFactory.create { applicationContext.preferencesDataStoreFile("settings") }
    }
}

/**
 * Top-level rather than a field, so an activity recreated by a configuration change finds the same
 * player, and the retained view model keeps a live one.
 */
private var player: ExoPlayer? = null

/** The one player that every video shares; MainActivity creates and releases it */
fun getPlayer(): ExoPlayer = player!!

class MainActivity : ComponentActivity() {
    /**
     * Lazy: the factory runs on the first read of viewModel, which comes after onCreate has set
     * the player. A view model retained across recreation skips the factory entirely.
     */
    internal val viewModel: MainViewModel by viewModels {
        viewModelFactory {
            initializer {
                MainViewModel(
                    ContentResolverInterface(applicationContext),
                    DataStoreInterface(getDataStore()),
                    getPlayer(),
                    ::deleteMedia
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Creates a player only when none survives from an earlier activity instance; getPlayer
        // throws until this has run.
        if (player == null) player = ExoPlayer.Builder(applicationContext).build()
        val imageLoader = ImageLoader(this)
        setContent {
            MaterialTheme {
                Surface { MainScreen(viewModel, imageLoader) }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // isFinishing is false for a configuration change, so the player outlives recreation and
        // is freed only when the activity is really leaving. Setting it to null lets the next
        // onCreate build a new one.
        if (isFinishing) {
            player?.release()
            player = null
        }
    }

    /** Asks the system to delete the media; its answer comes to onActivityResult */
    private suspend fun deleteMedia(uris: List<Uri>) {
        // From Android 11 one system dialog asks consent for every uri at once. Returning here
        // leaves the reset to onActivityResult, so the items stay unless the user agrees.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val request = MediaStore.createDeleteRequest(contentResolver, uris)
            startIntentSenderForResult(request.intentSender, DELETE_FILE_GROUP_REQUEST_CODE, null, 0, 0, 0)
            return
        }
        // Before Android 11 each uri is deleted directly. A file the app may not delete throws
        // RecoverableSecurityException, whose action asks the user; the loop stops there and waits
        // for that answer.
        for (uri in uris) {
            try {
                contentResolver.delete(uri, null, null)
            } catch (e: RecoverableSecurityException) {
                startIntentSenderForResult(e.userAction.actionIntent.intentSender, DELETE_FILE_REQUEST_CODE, null, 0, 0, 0)
                return
            }
        }
        // Reached only when every delete went through without a prompt.
        viewModel.resetMediaItemsAfterDeletion()
    }

    @Deprecated("The system's delete request answers here")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Either request code counts. A cancel, meaning any result but RESULT_OK, changes nothing,
        // so the marked items stay as they were.
        val deletion = requestCode == DELETE_FILE_GROUP_REQUEST_CODE || requestCode == DELETE_FILE_REQUEST_CODE
        // onActivityResult isn't suspending, so the reset runs in a coroutine tied to the
        // activity's lifecycle.
        if (deletion && resultCode == RESULT_OK) lifecycleScope.launch { viewModel.resetMediaItemsAfterDeletion() }
    }
}
