/*
 * Keeps the settings that last between runs and starts the app. The token is 16 random bytes
 * written as 32 hex characters. It is stored and flushed on first use, so every later call returns
 * the same string.
 */
package vn.belnevik.camerastudio.desktop

import androidx.compose.ui.window.application
import java.io.File
import java.security.SecureRandom
import java.util.prefs.Preferences

/** Kept settings: "root" (the save folder) and "token" (the pairing secret). */
val prefs: Preferences = Preferences.userRoot().node("vn/belnevik/camerastudio/desktop")

/** The save folder until one is chosen. */
fun defaultRoot() = File(System.getProperty("user.home"), "Studio")

/** The pairing secret: random on the first run, then kept, so a paired phone stays paired. */
fun token(): String = prefs.get("token", null) ?: ByteArray(16).also { SecureRandom().nextBytes(it) }
    .joinToString("") { "%02x".format(it) }
    .also { prefs.put("token", it); prefs.flush() }

fun main() = application(content = Composables.mainWindow)
