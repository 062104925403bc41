/*
 * Converts capture metadata to and from org.json objects. toJson writes the field mode under the
 * JSON key "type", and each file's name and durationMs under "filename" and "duration"; fromJson
 * reads those same keys back. fromJson throws IllegalArgumentException for a bad id or an empty
 * file list. Missing per-file fields other than filename fall back to defaults.
 */
package vn.belnevik.camerastudio.desktop

import org.json.JSONArray
import org.json.JSONObject

data class CaptureMeta(
    val id: String,
    val createdAt: Long,
    val mode: String,
    val kind: String,
    val files: List<File>
) {
    data class File(
        val name: String,
        val role: String,
        val width: Int,
        val height: Int,
        val durationMs: Long
    )

    fun toJson(): JSONObject {
        val o = JSONObject()
            .put("id", id)
            .put("createdAt", createdAt)
            .put("type", mode)
            .put("kind", kind)
        val arr = JSONArray()
        files.forEach { arr.put(it.toJson()) }
        return o.put("files", arr)
    }

    companion object {
        fun fromJson(o: JSONObject): CaptureMeta {
            val id = o.getString("id").trim()
            // The id is trimmed before the check, so "  a  " is stored as "a". Blank ids and ids
            // over 64 characters are rejected.
            require(id.isNotEmpty() && id.length <= 64) { "bad id" }
            val arr = o.getJSONArray("files")
            val files = (0 until arr.length()).map { fileFromJson(arr.getJSONObject(it)) }
            require(files.isNotEmpty()) { "no files" }
            return CaptureMeta(
                id = id,
                createdAt = o.getLong("createdAt"),
                mode = o.getString("type"),
                kind = o.getString("kind"),
                files = files
            )
        }

        /**
         * Only filename is mandatory, and getString throws JSONException when it is missing. The
         * opt getters yield "" or 0 instead.
         */
        fun fileFromJson(f: JSONObject) = CaptureMeta.File(
            f.getString("filename"),
            f.optString("role"),
            f.optInt("width"),
            f.optInt("height"),
            f.optLong("duration")
        )
    }
}

fun CaptureMeta.File.toJson(): JSONObject = JSONObject()
    .put("filename", name)
    .put("role", role)
    .put("width", width)
    .put("height", height)
    .put("duration", durationMs)
