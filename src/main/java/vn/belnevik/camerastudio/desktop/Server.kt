package vn.belnevik.camerastudio.desktop

import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoHTTPD.IHTTPSession
import fi.iki.elonen.NanoHTTPD.Method
import fi.iki.elonen.NanoHTTPD.Response
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.InetAddress

/**
 * The receiving end of the phone pairing (the phone dials out; this computer stores what
 * arrives). Serves `/info` and `/upload`, guarded by the shared-secret `k` query token.
 */
class Server(
    port: Int,
    private val library: Library,
    private val token: String,
    private val onRequest: (upload: Boolean) -> Unit = {},
) : NanoHTTPD(port) {

    override fun serve(session: IHTTPSession): Response = try {
        // A missing `k` gives null, which never equals the token, so no token means unpaired.
        // `/info` still answers unpaired requests and reports `paired` false.
        val paired = session.parameters["k"]?.firstOrNull() == token
        when {
            session.method == Method.GET && session.uri == "/info" ->
                json(JSONObject().put("app", APP_ID).put("device", "Studio Desktop ${hostName()}").put("paired", paired))
                    .also { onRequest(false) }
            session.method == Method.POST && session.uri == "/upload" ->
                if (!paired) text(Response.Status.FORBIDDEN, "bad token") else upload(session)
            else -> text(Response.Status.NOT_FOUND, "not found")
        }
    } catch (t: Throwable) {
        // Any failure, including one thrown by Library.insert, becomes a 500 carrying the
        // exception message instead of escaping into NanoHTTPD.
        text(Response.Status.INTERNAL_ERROR, t.message ?: "error")
    }

    /**
     * Receives ONE file — `capture` JSON metadata plus the binary body (`file`) the phone lists
     * it under. Validates, disk-checks, STREAMS to staging, then files it into the library via
     * [Library.insert] and reports whether it was `inserted`.
     */
    private fun upload(session: IHTTPSession): Response {
        // A chunked body has no declared length, so it is refused.
        if (session.headers.containsKey("transfer-encoding"))
            return text(Response.Status.LENGTH_REQUIRED, "content-length required")
        val meta = try { CaptureMeta.fromJson(JSONObject(session.parameters["capture"]?.firstOrNull())) }
        catch (e: Throwable) {
            return text(Response.Status.BAD_REQUEST, "bad capture")
        }
        // The body must be a file THIS capture declares.
        val declared = session.parameters["file"]?.firstOrNull()
            ?.takeIf { f -> meta.files.any { it.name == f } }
            ?: return text(Response.Status.BAD_REQUEST, "file not in capture")
        // A declared length is mandatory — refuse a missing/zero one.
        val length = session.headers["content-length"]?.toLongOrNull() ?: -1L
        if (length <= 0) return text(Response.Status.BAD_REQUEST, "empty body")
        // Created first because usableSpace reports 0 for a path that does not exist, which would
        // refuse every upload.
        library.root.mkdirs()
        // Example: with 1024 MiB usable, the largest body accepted is 1024 − 200 = 824 MiB.
        if (length > library.root.usableSpace - FREE_MARGIN)
            return text(Response.Status.INTERNAL_ERROR, "disk full")
        // Stage under this library's own staging dir; a short or failed body is deleted.
        library.staging.mkdirs()
        val staged = File.createTempFile("rx_", ".part", library.staging)
        try {
            var remaining = length
            staged.outputStream().use { out ->
                val buf = ByteArray(64 * 1024); val ins = session.inputStream
                while (remaining > 0) {
                    // The read size is capped at the bytes still owed, so nothing past
                    // Content-Length is consumed. The cap is at most 64 KiB, so it fits in an Int.
                    val n = ins.read(buf, 0, minOf(buf.size.toLong(), remaining).toInt())
                    // End of stream before the declared length leaves `remaining` above zero, and
                    // that is reported as truncated below.
                    if (n < 0) break
                    out.write(buf, 0, n); remaining -= n
                }
            }
            if (remaining > 0) throw IOException("truncated")
        } catch (e: IOException) {
            staged.delete()
            return text(Response.Status.BAD_REQUEST, "truncated")
        }
        val inserted = library.insert(meta, declared, staged)
        // Called only after a completed insert. Every earlier rejection returns without notifying.
        onRequest(true)
        return json(JSONObject().put("ok", true).put("inserted", inserted))
    }

    // If the local host name cannot be resolved, this falls back to an empty name, leaving the
    // device label as "Studio Desktop ".
    private fun hostName() = try { InetAddress.getLocalHost().hostName } catch (t: Throwable) { "" }
    private fun json(o: JSONObject) =
        NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/json", o.toString())
    private fun text(s: Response.Status, msg: String) =
        NanoHTTPD.newFixedLengthResponse(s, "text/plain", msg)

    companion object {
        // If this port cannot be bound, start retries on port 0 so the OS picks a free one. 30000
        // is the socket read timeout in milliseconds.
        const val DEFAULT_PORT = 8687
        /** Studio's app identity, echoed in /info. */
        const val APP_ID = "studio"
        /** Refuse an incoming file UNLESS it fits after leaving this much free space — so we can't fill the disk. */
        private const val FREE_MARGIN = 200L * 1024 * 1024
        /** Binds [port]; if that fails, falls back to any free port. */
        fun start(library: Library, token: String, port: Int = DEFAULT_PORT, onRequest: (upload: Boolean) -> Unit): Server =
            try { Server(port, library, token, onRequest).also { it.start(30000, false) } }
            catch (e: Throwable) { Server(0, library, token, onRequest).also { it.start(30000, false) } }
    }
}
