/*
 * Holds fixed composable row contents, three text labels and a refresh icon, each lambda created
 * once with the object and shared by every caller instead of being rebuilt.
 */
package com.example.photoswooper.ui.view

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

internal object `ComposableSingletons$MainScreenKt` {
  /**
   * Unlike the other labels, this text is a literal rather than a string resource, so it is not
   * localized.
   */
  internal val fetchMoreText: @Composable RowScope.() -> Unit = {
      Text(text = "Fetch more photos/videos")
  }

  internal val skipText: @Composable RowScope.() -> Unit = {
      Text(text = stringResource(R.string.skip))
  }

  internal val goToPermissionSettingsText: @Composable RowScope.() -> Unit = {
      Text(text = stringResource(R.string.go_to_permission_settings))
  }

  /**
   * The null content description leaves this icon out of accessibility announcements, and its size
   * comes from the small_icon dimension.
   */
  internal val refreshIcon: @Composable RowScope.() -> Unit = {
      Icon(painter = painterResource(id = R.drawable.arrows_clockwise),
          contentDescription = null,
          modifier = Modifier.size(dimensionResource(R.dimen.small_icon)))
  }
}
