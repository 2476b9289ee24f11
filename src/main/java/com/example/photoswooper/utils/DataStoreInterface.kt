/*
 * Maps the app's settings to preference keys. Boolean settings use the key the caller passes, and
 * the media filter is spread over five keys of its own. Reads return flows that emit again on
 * every change to the store; writes are suspending edits.
 */
package com.example.photoswooper.utils

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.example.photoswooper.data.models.MediaFilter
import com.example.photoswooper.data.models.SortField
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The sort field is kept as the enum's name and read back with valueOf.
 */
private val SORT_FIELD = stringPreferencesKey("sort_field")
private val SORT_ASCENDING = booleanPreferencesKey("sort_ascending")
private val ALBUM = stringPreferencesKey("album")
private val FOLDER = stringPreferencesKey("folder")
private val FILE_NAME = stringPreferencesKey("file_name")

/**
 * Reads and writes the app's stored settings; a setting that was never stored reads as its default.
 */
class DataStoreInterface(private val dataStore: DataStore<Preferences>) {
    // An unset key reads as false, so on a fresh install the tutorial counts as not completed.
    fun getBooleanSettingValue(setting: Preferences.Key<Boolean>): Flow<Boolean> =
        dataStore.data.map { it[setting] ?: false }

    suspend fun setBooleanSettingValue(setting: Preferences.Key<Boolean>, value: Boolean) {
        dataStore.edit { it[setting] = value }
    }

    fun getMediaFilter(): Flow<MediaFilter> = dataStore.data.map {
        val default = MediaFilter()
        MediaFilter(
            it[SORT_FIELD]?.let(SortField::valueOf) ?: default.sortField,
            it[SORT_ASCENDING] ?: default.ascending,
            it[ALBUM] ?: default.album,
            it[FOLDER] ?: default.folder,
            it[FILE_NAME] ?: default.fileName
        )
    }

    // All five keys go in one edit, so a reader sees either the whole new filter or the old one.
    // Defaults are written too, so the store holds keys even after the default filter is
    // confirmed.
    suspend fun setMediaFilter(filter: MediaFilter) {
        dataStore.edit {
            it[SORT_FIELD] = filter.sortField.name
            it[SORT_ASCENDING] = filter.ascending
            it[ALBUM] = filter.album
            it[FOLDER] = filter.folder
            it[FILE_NAME] = filter.fileName
        }
    }
}
