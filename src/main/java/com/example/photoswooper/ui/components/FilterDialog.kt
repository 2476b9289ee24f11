/*
 * Shows the sort and filter choices as a dialog over a working copy of the filter held in
 * remembered state. Every chip, toggle, text field and reset button replaces that copy with one
 * field changed. The reset buttons take their values from a fresh MediaFilter, so they follow its
 * defaults. Nothing reaches the caller until Confirm passes the copy to onConfirm; Cancel and
 * dismissing drop it.
 */
package com.example.photoswooper.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import com.example.photoswooper.R
import com.example.photoswooper.data.models.MediaFilter
import com.example.photoswooper.data.models.SortField

/**
 * Edits a copy of [initialFilter]: the sort field and direction, the album, the folder and the file
 * name. Confirm hands the edited filter to [onConfirm]; Cancel drops it.
 */
@Composable
fun FilterDialog(initialFilter: MediaFilter, onDismiss: () -> Unit, onConfirm: (MediaFilter) -> Unit) {
    // Remembered without a key, so a change to initialFilter while the dialog is open doesn't
    // discard the edits. The caller removes the dialog on close, so each opening starts again from
    // initialFilter.
    var filter by remember { mutableStateOf(initialFilter) }
    val default = MediaFilter()
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onConfirm(filter) }, content = `ComposableSingletons$FilterDialogKt`.confirmText)
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = `ComposableSingletons$FilterDialogKt`.cancelText)
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.padding_small))) {
                Row(horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.padding_small))) {
                    // One chip per sort field, selected when it equals the copy's field, so
                    // exactly one shows as chosen.
                    for (field in SortField.entries) {
                        FilterChip(filter.sortField == field, { filter = filter.copy(sortField = field) }, { Text(field.label) })
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The label names the current direction. With the default, which is
                    // descending, a click makes it ascending; the tests rely on this when they
                    // click "Descending".
                    TextButton(onClick = { filter = filter.copy(ascending = !filter.ascending) }) {
                        Text(if (filter.ascending) "Ascending" else "Descending")
                    }
                    // Restores field and direction in one copy, which with the defaults is Date,
                    // descending.
                    IconButton(
                        onClick = { filter = filter.copy(sortField = default.sortField, ascending = default.ascending) },
                        content = `ComposableSingletons$FilterDialogKt`.resetSortIcon
                    )
                }
                // Only the album field has a reset button; folder and file name are cleared by
                // editing the text.
                FilterField("Album", filter.album, `ComposableSingletons$FilterDialogKt`.albumIcon, {
                    IconButton(
                        onClick = { filter = filter.copy(album = default.album) },
                        content = `ComposableSingletons$FilterDialogKt`.resetAlbumIcon
                    )
                }) { filter = filter.copy(album = it) }
                FilterField("Folder", filter.folder, `ComposableSingletons$FilterDialogKt`.folderIcon) {
                    filter = filter.copy(folder = it)
                }
                FilterField("File name", filter.fileName, `ComposableSingletons$FilterDialogKt`.fileNameIcon) {
                    filter = filter.copy(fileName = it)
                }
            }
        }
    )
}

@Composable
private fun FilterField(
    label: String,
    value: String,
    leadingIcon: @Composable () -> Unit,
    trailingIcon: (@Composable () -> Unit)? = null,
    onValueChange: (String) -> Unit
) {
    // The field is controlled: it shows only what value holds, so onValueChange must write back
    // into the filter or typing would show nothing.
    OutlinedTextField(
        value, onValueChange, Modifier, label = { Text(label) }, leadingIcon = leadingIcon,
        trailingIcon = trailingIcon, singleLine = true
    )
}
