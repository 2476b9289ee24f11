/*
 * Provides two fixed text labels for a swipe gesture: one in the theme's error colour for marking
 * a deletion, and one in the primary colour for keeping. Both are capped at 96 dp wide and
 * centred, so longer text wraps onto more lines.
 */
package com.example.photoswooper.ui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

internal object `ComposableSingletons$SwipeableMediaWithIndicatorIconsKt` {
  /**
   * The AnimatedVisibilityScope receiver lets this serve directly as AnimatedVisibility content.
   */
  internal val deleteHint: @Composable AnimatedVisibilityScope.() -> Unit = {
    Text(
      "Release to mark for deletion",
      Modifier.widthIn(max = 96.dp),
      color = MaterialTheme.colorScheme.error,
      textAlign = TextAlign.Center,
      style = MaterialTheme.typography.labelMedium
    )
  }

  internal val keepHint: @Composable AnimatedVisibilityScope.() -> Unit = {
    Text(
      "Release to keep",
      Modifier.widthIn(max = 96.dp),
      color = MaterialTheme.colorScheme.primary,
      textAlign = TextAlign.Center,
      style = MaterialTheme.typography.labelMedium
    )
  }
}
