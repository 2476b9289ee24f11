/*
 * Names each boolean setting by the key its value is stored under in the preferences store; an
 * unset key reads as false.
 */
package com.example.photoswooper.data

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey

enum class BooleanPreference(val setting: Preferences.Key<Boolean>) {
    REDUCE_ANIMATIONS(booleanPreferencesKey("reduce_animations")),
    TUTORIAL_COMPLETED(booleanPreferencesKey("tutorial_completed"))
}
