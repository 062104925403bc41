/*
 * Stores captures on disk and reads them back. The server stages each arriving file, then insert
 * moves it into the capture's folder and rewrites capture.json. scan lists the folders under root
 * and keeps those with a readable capture.json, so the staging folder and loose files never show
 * up.
 */
package vn.belnevik.camerastudio.desktop

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import org.json.JSONObject
import java.io.File
import java.nio.file.Files

/**
 * The save folder: one folder per capture id, holding `capture.json` beside the capture's files.
 * [root] is state, so the window follows a change of folder.
 */
class Library(root: File) {
    var root by mutableStateOf(root)

    /** Where the server stages a body while it arrives; it has no capture.json, so it is no capture. */
    val staging get() = File(root, ".staging")

    class Item(val meta: CaptureMeta, val dir: File)

    /** The captures in the save folder, newest first; a folder whose capture.json doesn't parse is passed over. */
    fun scan(): List<Item> = (root.listFiles() ?: emptyArray())
        .mapNotNull { dir ->
            runCatching { Item(CaptureMeta.fromJson(JSONObject(File(dir, META).readText())), dir) }.getOrNull()
        }
        .sortedByDescending { it.meta.createdAt }

    /** Moves [staged] into the capture's folder as [declaredName]; false, and the staged file dropped, when it is there already. */
    fun insert(meta: CaptureMeta, declaredName: String, staged: File): Boolean {
        val dir = File(root, meta.id).apply { mkdirs() }
        val target = File(dir, declaredName)
        // An existing file wins: the new body is discarded and false is returned, so a resent file
        // never overwrites the first copy.
        if (target.exists()) {
            staged.delete()
            return false
        }
        Files.move(staged.toPath(), target.toPath())
        // Written after the move on every insert, so a folder gains its capture.json only once a
        // file is in it. The metadata of the last upload is what scan reads.
        File(dir, META).writeText(meta.toJson().toString())
        return true
    }

    /**
     * Removes the folder and all its files; the result is false if anything could not be deleted.
     */
    fun delete(item: Item) = item.dir.deleteRecursively()

    private companion object {
        const val META = "capture.json"
    }
}
