@file:JvmName("CaptureMetaKt")

package vn.belnevik.camerastudio.desktop

import org.json.JSONObject

/**
 * These keys must match fileFromJson: "filename" and "duration", not the property names.
 */
fun CaptureMeta.File.toJson(): JSONObject = JSONObject()
    .put("filename", name)
    .put("role", role)
    .put("width", width)
    .put("height", height)
    .put("duration", durationMs)
