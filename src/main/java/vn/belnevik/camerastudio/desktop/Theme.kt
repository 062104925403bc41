/*
 * Supplies the app's look and wording: a fixed dark palette and rounded shapes installed by
 * StudioTheme, a UI language chosen once from the system locale, and tr for picking localized
 * strings. modeColor reads colors from the ambient MaterialTheme, so it returns this palette only
 * when called inside StudioTheme.
 */
package vn.belnevik.camerastudio.desktop

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import java.util.Locale

/**
 * Primary and secondary share one value, and several surfaceContainer tones repeat the surface and
 * surfaceVariant values.
 */
private val Scheme = darkColorScheme(
    primary = Color(0xFFFFD54A), onPrimary = Color.Black,
    secondary = Color(0xFFFFD54A), secondaryContainer = Color(0xFF3A3220),
    onSecondaryContainer = Color(0xFFFFE8A0),
    tertiary = Color(0xFF64D2FF),
    background = Color.Black, onBackground = Color.White,
    surface = Color(0xFF1C1C1E), onSurface = Color.White,
    surfaceVariant = Color(0xFF2C2C2E), onSurfaceVariant = Color(0xFF9A9AA5),
    error = Color(0xFFFF453A),
    outline = Color(0xFF5A5A62), outlineVariant = Color(0x1AFFFFFF),
    surfaceContainer = Color(0xFF1C1C1E), surfaceContainerHigh = Color(0xFF2C2C2E),
    surfaceContainerHighest = Color(0xFF3A3A3C), surfaceContainerLow = Color(0xFF1C1C1E),
    surfaceContainerLowest = Color(0xFF0E0E10),
)

// UI language: the system language when translations exist for it, otherwise English.
val lang: String = Locale.getDefault().language.takeIf { it in setOf("vi", "ja", "ko") } ?: "en"

// ────────────────────────────────────────────────────────────────────
// Multilingual UI chrome — keyed by English source + per-language
// override. 'tr' falls back to MORE[en][lang] then English.
// ────────────────────────────────────────────────────────────────────
fun tr(en: String, vi: String): String = when (lang) {
    "vi" -> vi; "en" -> en
    else -> MORE[en]?.get(lang) ?: en
}

/**
 * Any mode string other than "director" or "reaction", including an empty one, falls through to
 * the primary color.
 */
@Composable
fun modeColor(mode: String): Color = when (mode) {
    "director" -> MaterialTheme.colorScheme.tertiary
    "reaction" -> MaterialTheme.colorScheme.error
    else -> MaterialTheme.colorScheme.primary
}

@Composable
fun StudioTheme(content: @Composable () -> Unit) {
    // Only the small, medium and large corner radii are set here; other shape slots keep Material
    // defaults.
    MaterialTheme(colorScheme = Scheme, shapes = Shapes(small = RoundedCornerShape(10.dp),
        medium = RoundedCornerShape(16.dp), large = RoundedCornerShape(22.dp)), content = content)
}
