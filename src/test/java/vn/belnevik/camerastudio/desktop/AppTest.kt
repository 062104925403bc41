/*
 * Drives App in a Compose UI test against a real Library in a temporary folder. add writes
 * captures through Library.insert, the same way uploads do. show composes App with a fixed port
 * and token and a refresh that rescans. The tests then check the count line, the filter chips, the
 * delete dialog and the pairing panel by the texts they show. Each test gets its own folder, which
 * is removed afterwards.
 */
package vn.belnevik.camerastudio.desktop

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import java.io.File
import java.nio.file.Files
import java.time.LocalDate
import java.time.ZoneId
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

// Surefire runs these with -Duser.language=ja, so the labels come through tr and MORE.
@OptIn(ExperimentalTestApi::class)
class AppTest {
    private val root = Files.createTempDirectory("studio").toFile()
    private val library = Library(root)

    @AfterTest
    fun clean() {
        root.deleteRecursively()
    }

    private fun add(id: String, daysAgo: Long, kind: String, mode: String = "dual", files: Int = 1) {
        // Noon keeps clear of midnight, so a capture made n days ago keeps that date in the system
        // zone.
        val createdAt = LocalDate.now().minusDays(daysAgo).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        val meta = CaptureMeta(id, createdAt, mode, kind, (1..files).map { CaptureMeta.File("f$it", "front", 1080, 1920, 5000) })
        // Each file starts as a temp file in root. insert moves it into the capture folder, so no
        // stray file is left in root.
        meta.files.forEach { library.insert(meta, it.name, File.createTempFile("rx_", ".part", root).apply { writeText("x") }) }
    }

    /** The window's content as the start joins it: the list is rescanned on each refresh. */
    private fun ComposeUiTest.show(contacted: () -> Boolean = { false }) {
        setContent {
            var items by mutableStateOf(library.scan())
            // Port 8687 and token tok fix the QR URL that the pairing test checks.
            StudioTheme { App(library, 8687, "tok", items, contacted()) { items = library.scan() } }
        }
    }

    private fun ComposeUiTest.count(n: Int) = onNodeWithText(tr("Captures: %d", "Bản quay: %d").format(n)).assertExists()

    @Test
    fun listShowsCapturesWithTheirCountAndRefreshRescans() = runComposeUiTest {
        show()
        count(0)
        onNodeWithText("まだ何もありません", substring = true).assertExists()
        add("a", 0, "video", mode = "director")
        add("b", 1, "photo", mode = "reaction")
        onNodeWithText(tr("Refresh", "Làm mới")).performClick()
        onNodeWithText("撮影: 2 件").assertExists()
        onNodeWithText("ディレクター").assertExists()
        onNodeWithText(tr("Reaction", "Phản ứng")).assertExists()
        // Worked line: the role is front, 1080 × 1920 is portrait, and 5000 ms is 5 s, shown as
        // 0:05.
        onNodeWithText("f1 · ${tr("Front", "Trước")} · ${tr("Portrait", "Dọc")} · 0:05").assertExists()
        assertEquals(0, onAllNodesWithText(tr("Nothing here yet. Pair a phone, and the videos and photos it sends will appear here.", "")).fetchSemanticsNodes().size)
    }

    @Test
    fun filtersNarrowTheListByDaysAndKind() = runComposeUiTest {
        // The ages of 0, 6, 7, 29 and 30 days fall on both sides of each range edge.
        add("today", 0, "video"); add("six", 6, "photo"); add("seven", 7, "video"); add("d29", 29, "photo"); add("d30", 30, "video")
        show()
        count(5)
        // Today keeps only today. Week adds six but not seven, Month adds d29 but not d30, and All
        // shows all five.
        for ((range, n) in listOf(Range.TODAY to 1, Range.WEEK to 2, Range.MONTH to 4, Range.ALL to 5)) {
            onNodeWithText(range.label).performClick()
            count(n)
        }
        // The videos are today, seven and d30; the photos are six and d29. Week with photos leaves
        // six, Today with photos leaves none, and Today with any kind leaves today.
        onNodeWithText(Kind.VIDEO.label).performClick(); count(3)
        onNodeWithText(Kind.PHOTO.label).performClick(); count(2)
        onNodeWithText(Range.WEEK.label).performClick(); count(1)
        onNodeWithText(Range.TODAY.label).performClick(); count(0)
        onNodeWithText(Kind.ANY.label).performClick(); count(1)
    }

    @Test
    fun deleteAsksThenCancelKeepsAndDeleteRemovesTheFiles() = runComposeUiTest {
        add("a", 0, "video", files = 2); add("b", 1, "video")
        show()
        val delete = tr("Delete", "Xóa")
        // Captures are listed newest first, so the first Delete button belongs to a, the capture
        // with two files.
        onAllNodesWithText(delete)[0].performClick()
        onNodeWithText(tr("Delete capture?", "Xóa bản quay?")).assertExists()
        onNodeWithText(tr("Delete the %d files of this capture from this computer. This cannot be undone.", "").format(2)).assertExists()
        onNodeWithText(tr("Cancel", "Hủy")).performClick()
        assertTrue(File(root, "a/f2").exists())
        count(2)
        onAllNodesWithText(delete)[0].performClick()
        // The dialog's confirm button also reads Delete, so it is picked out by its dialog
        // ancestor.
        onNode(hasText(delete) and hasAnyAncestor(isDialog())).performClick()
        assertEquals(listOf("b"), library.scan().map { it.meta.id })
        assertTrue(!File(root, "a").exists())
        count(1)
    }

    @Test
    fun pairingPanelShowsTheAddressOrNoNetworkAndTheHintUntilContacted() = runComposeUiTest {
        var contacted by mutableStateOf(false)
        // The lambda reads the state, so setting contacted recomposes App and hides the hint.
        show { contacted }
        // What this expects depends on the test machine: with no private IPv4 address the error
        // text shows, otherwise the QR's content description is the URL.
        val address = Net.privateIpv4s().firstOrNull()
        if (address == null) onNodeWithText(tr("No LAN / Wi-Fi network found.", "")).assertExists()
        else onNodeWithContentDescription("http://${address.second}:8687/?k=tok").assertExists()
        val hint = "ファイアウォール"
        onNodeWithText(hint, substring = true).assertExists()
        contacted = true
        onNodeWithText(hint, substring = true).assertDoesNotExist()
    }
}
