/*
 * Holds fixed composable lambdas for a filter dialog: small icons sized by the shared small_icon
 * dimension, and cancel and confirm button labels. Each lambda is stored once as a value, so
 * callers pass the same instance on every recomposition. The two reset icons share the undo
 * drawable and differ only in their content description, while the album, folder and file-name
 * icons pass null, so accessibility services treat them as decorative.
 */
package com.example.photoswooper.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.example.photoswooper.R

internal object `ComposableSingletons$FilterDialogKt` {
  internal val resetSortIcon: @Composable () -> Unit = {
    Icon(painterResource(R.drawable.undo), "Reset sort field & direction to default", Modifier.size(dimensionResource(R.dimen.small_icon)))
  }

  internal val albumIcon: @Composable () -> Unit = {
    Icon(painterResource(R.drawable.books), null, Modifier.size(dimensionResource(R.dimen.small_icon)))
  }

  internal val resetAlbumIcon: @Composable () -> Unit = {
    Icon(painterResource(R.drawable.undo), "Reset album filter to default", Modifier.size(dimensionResource(R.dimen.small_icon)))
  }

  internal val folderIcon: @Composable () -> Unit = {
    Icon(painterResource(R.drawable.hard_drives), null, Modifier.size(dimensionResource(R.dimen.small_icon)))
  }

  internal val fileNameIcon: @Composable () -> Unit = {
    Icon(painterResource(R.drawable.magnifying_glass), null, Modifier.size(dimensionResource(R.dimen.small_icon)))
  }

  /**
   * The RowScope receiver lets this be passed directly where a button's content slot is expected.
   */
  internal val cancelText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.cancel))
  }

  internal val confirmText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.confirm))
  }
}
