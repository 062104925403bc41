/*
 * Runs a real Server over a temporary Library and talks to it through localhost with hand-written
 * HTTP/1.1 requests. Every value the server reports to its callback is collected in requests. This
 * lets the tests check that info calls report false, that accepted uploads report true and that
 * refused ones report nothing. The tests cover the pairing info, the port fallback, filing and
 * duplicate handling, each refusal reason, and the CaptureMeta JSON rules.
 */
package vn.belnevik.camerastudio.desktop

import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.net.URLEncoder
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNotEquals

class ServerTest {
    private val root = Files.createTempDirectory("studio").toFile()
    private val library = Library(root)
    private val requests = mutableListOf<Boolean>()
    /**
     * Port 0 is passed here, and the tests always read the actual port from listeningPort.
     */
    private val server = Server.start(library, "secret", 0) { requests += it }

    @AfterTest
    fun stop() {
        server.stop()
        root.deleteRecursively()
    }

    /**
     * Builds the capture query parameter: a dual video with the given id and one entry per file
     * name.
     */
    private fun capture(id: String = "cap1", vararg files: String = arrayOf("front.mp4", "rear.mp4")) =
        JSONObject("""{"id":"$id","createdAt":1,"type":"dual","kind":"video"}""")
            .put("files", JSONArray(files.map { JSONObject().put("filename", it) })).toString()

    /** Sends one raw request and gives the status and the body of the answer. */
    private fun call(method: String, query: String, headers: String = "", body: String = "", port: Int = server.listeningPort): Pair<Int, String> =
        Socket("localhost", port).use { s ->
            s.getOutputStream().write("$method $query HTTP/1.1\r\nHost: localhost\r\nConnection: close\r\n$headers\r\n$body".toByteArray())
            // Closing the write side marks the end of the request. With Connection: close, the
            // read ends when the server closes the socket.
            s.shutdownOutput()
            val answer = s.getInputStream().readBytes().decodeToString()
            // From "HTTP/1.1 200 OK", the text after the first space starts with 200. The body is
            // whatever follows the blank line.
            answer.substringAfter(' ').take(3).toInt() to answer.substringAfter("\r\n\r\n")
        }

    /**
     * length defaults to the real body size. Passing another value makes the header disagree with
     * the body.
     */
    private fun upload(k: String = "secret", capture: String = capture(), file: String = "front.mp4", body: String = "data", length: Any = body.length) =
        call("POST", "/upload?k=$k&capture=${URLEncoder.encode(capture, "UTF-8")}&file=$file", "Content-Length: $length\r\n", body)

    @Test
    fun infoAnswersAndTellsWhetherTheTokenPairs() {
        // With the right token, paired is true, and device joins the app name with this machine's
        // host name.
        assertEquals(200 to """{"app":"studio","device":"Studio Desktop ${java.net.InetAddress.getLocalHost().hostName}","paired":true}""",
            call("GET", "/info?k=secret"))
        assertEquals(false, JSONObject(call("GET", "/info").second).getBoolean("paired"))
        assertEquals(listOf(false, false), requests)
    }

    @Test
    fun startFallsBackToAFreePortWhenTheGivenOneIsTaken() {
        ServerSocket(0).use { taken ->
            val other = Server.start(library, "secret", taken.localPort) {}
            try {
                assertNotEquals(taken.localPort, other.listeningPort)
                assertEquals(200, call("GET", "/info", port = other.listeningPort).first)
            } finally {
                other.stop()
            }
        }
    }

    @Test
    fun uploadIsFiledAndListedOnceAndTheSameFileAgainIsNotInserted() {
        // The first two files are new. A second front.mp4 with other bytes gets an ok answer but
        // is not inserted, and the first bytes stay.
        assertEquals(200 to """{"inserted":true,"ok":true}""", upload())
        assertEquals(200 to """{"inserted":true,"ok":true}""", upload(file = "rear.mp4", body = "rear"))
        assertEquals(200 to """{"inserted":false,"ok":true}""", upload(body = "new!"))
        val items = library.scan()
        assertEquals(listOf("cap1"), items.map { it.meta.id })
        assertEquals("data", File(items[0].dir, "front.mp4").readText())
        assertEquals("rear", File(items[0].dir, "rear.mp4").readText())
        // Staging is empty once every upload has been moved or dropped.
        assertEquals(emptyList(), library.staging.list()!!.toList())
        // The upload that was not inserted still reports true.
        assertEquals(listOf(true, true, true), requests)
    }

    @Test
    fun refusedUploadsLeaveNothingBehind() {
        assertEquals(403 to "bad token", upload(k = "wrong"))
        assertEquals(403, call("POST", "/upload?capture=${URLEncoder.encode(capture(), "UTF-8")}&file=front.mp4", "Content-Length: 4\r\n", "data").first)
        // A blank id, a 65-character id, an empty file list and unparsable JSON are each refused
        // as a bad capture.
        for (bad in listOf(capture(id = "  "), capture(id = "x".repeat(65)), capture(files = arrayOf()), "{not json"))
            assertEquals(400 to "bad capture", upload(capture = bad))
        assertEquals(400 to "file not in capture", upload(file = "other.mp4"))
        assertEquals(411, call("POST", "/upload?k=secret&capture=${URLEncoder.encode(capture(), "UTF-8")}&file=front.mp4",
            "Transfer-Encoding: chunked\r\n", "4\r\ndata\r\n0\r\n\r\n").first)
        assertEquals(400 to "empty body", upload(body = ""))
        // A declared length of Long.MAX_VALUE is refused as disk full. A declared 10 bytes with
        // only 4 sent is refused as truncated.
        assertEquals(500 to "disk full", upload(length = Long.MAX_VALUE))
        assertEquals(400 to "truncated", upload(length = 10))
        // None of the refusals leaves a file anywhere under root or calls the callback.
        assertEquals(emptyList(), root.walk().filter { it.isFile }.toList())
        assertEquals(emptyList(), library.scan())
        assertEquals(emptyList(), requests)
    }

    @Test
    fun captureMetaRules() {
        // The id is trimmed before its length is checked, so 64 characters with spaces around them
        // pass. Missing file fields default to an empty string and zeros.
        val meta = CaptureMeta.fromJson(JSONObject(capture(id = "  ${"x".repeat(64)}  ")))
        assertEquals("x".repeat(64), meta.id)
        assertEquals(CaptureMeta.File("front.mp4", "", 0, 0, 0), meta.files[0])
        val full = meta.copy(files = listOf(CaptureMeta.File("a.mp4", "front", 1080, 1920, 1500)))
        assertEquals(full, CaptureMeta.fromJson(JSONObject(full.toJson().toString())))
        // The mode is written under the key type, and each file's name under filename.
        assertEquals(setOf("id", "createdAt", "type", "kind", "files"), full.toJson().keySet())
        assertEquals(setOf("filename", "role", "width", "height", "duration"), full.files[0].toJson().keySet())
        assertFailsWith<IllegalArgumentException> { CaptureMeta.fromJson(JSONObject(capture(id = "x".repeat(65)))) }
        assertFailsWith<IllegalArgumentException> { CaptureMeta.fromJson(JSONObject(capture(files = arrayOf()))) }
    }
}
