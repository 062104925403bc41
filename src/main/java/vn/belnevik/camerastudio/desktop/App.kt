/*
 * Draws the desktop window's content: a left column with the phone-pairing panel and the
 * save-folder controls, and the filtered list of captures on the right. App receives the library,
 * the server's port, the pairing token, the scanned items and the contacted flag from its caller,
 * and it never scans the folder itself. Every change it makes on disk, such as a new folder or a
 * deletion, ends by calling onRefresh so the caller rescans and passes new items back. The
 * filters, the chosen address and the pending deletion are local state held with remember, so they
 * survive recomposition.
 */
package vn.belnevik.camerastudio.desktop

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.awt.Desktop
import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import javax.swing.JFileChooser

/** The window's screen: the pairing panel and the save folder beside the list of captures. */
@Composable
fun App(library: Library, port: Int, token: String, items: List<Library.Item>, contacted: Boolean, onRefresh: () -> Unit) {
    Row(Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(24.dp)) {
        // The column has a fixed width and scrolls, so the code and the hints stay reachable in a
        // short window.
        Column(Modifier.width(380.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Pairing(port, token, contacted)
            Text(tr("Save folder", "Thư mục lưu"), style = MaterialTheme.typography.titleMedium)
            Text(library.root.path)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = {
                    val chooser = JFileChooser(library.root).apply { fileSelectionMode = JFileChooser.DIRECTORIES_ONLY }
                    if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
                        // root is Compose state, so setting it redraws the path above. Storing it
                        // in prefs under "root" makes the next start open the same folder, and
                        // onRefresh asks the caller to rescan the new one.
                        library.root = chooser.selectedFile
                        prefs.put("root", library.root.path)
                        onRefresh()
                    }
                }, content = Composables.changeFolderLabel)
                // open creates the folder first, so this works even before any capture has
                // arrived.
                OutlinedButton(onClick = { open(library.root) }, content = Composables.openLabel)
            }
        }
        Captures(library, items, onRefresh)
    }
}

@Composable
private fun Pairing(port: Int, token: String, contacted: Boolean) {
    // Read once while this panel stays composed, so a network that appears later is not listed
    // until the panel is composed again.
    val addresses = remember { Net.privateIpv4s() }
    // The first address is picked by default. With no address, picked stays null and the panel
    // shows the no-network error instead of a code.
    var picked by remember { mutableStateOf(addresses.firstOrNull()) }
    var expanded by remember { mutableStateOf(false) }
    Text(tr("Connect a phone", "Kết nối điện thoại"), style = MaterialTheme.typography.titleLarge)
    Text(tr("In Studio on the phone: Settings → Computer → Pair, then scan this code.",
        "Trong Studio trên điện thoại: Cài đặt → Máy tính → Ghép đôi, rồi quét mã này."))
    // Each address is a pair of a name and an ip, shown as "ip (name)".
    picked?.let { (name, ip) ->
        Box {
            OutlinedTextField("$ip ($name)", {}, readOnly = true, label = Composables.receivingAddressLabel)
            // A transparent box laid over the read-only field takes clicks anywhere on it and
            // opens the menu. Picking an entry swaps the address and closes the menu.
            Box(Modifier.matchParentSize().clickable { expanded = true })
            DropdownMenu(expanded, { expanded = false }) {
                addresses.forEach { a ->
                    DropdownMenuItem(text = { Text("${a.second} (${a.first})") }, onClick = { picked = a; expanded = false })
                }
            }
        }
        // The token travels as the k query parameter, so the scanned code carries both where to
        // connect and the pairing secret.
        val url = "http://$ip:$port/?k=$token"
        // The QR image is rebuilt only when the URL changes, and the URL also serves as the
        // image's content description.
        Image(remember(url) { Net.qr(url) }, url, Modifier.size(280.dp))
    } ?: Text(tr("No LAN / Wi-Fi network found.", "Không tìm thấy mạng LAN / Wi-Fi."), color = MaterialTheme.colorScheme.error)
    // The troubleshooting hint shows until the caller reports the first contact, then goes away.
    if (!contacted) Text(
        tr("If the phone can't connect: pick the address on the phone's Wi-Fi, allow Studio Desktop in the firewall, and set the network to Private (Windows).",
            "Nếu điện thoại không kết nối được: chọn địa chỉ trên Wi-Fi của điện thoại, cho phép Studio Desktop qua tường lửa và đặt mạng là Riêng tư (Windows)."),
        style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

@Composable
private fun Captures(library: Library, items: List<Library.Item>, onRefresh: () -> Unit) {
    // The filter choices live only here. Changing one recomposes and reruns the filter below
    // without rescanning the disk.
    var range by remember { mutableStateOf(Range.ALL) }
    var kind by remember { mutableStateOf(Kind.ANY) }
    // Holds the capture waiting for confirmation; a non-null value shows the dialog.
    var confirm by remember { mutableStateOf<Library.Item?>(null) }
    val today = LocalDate.now()
    // A null days or raw means no limit on that axis. Days are compared as local dates: with days
    // = 6, the earliest date kept is six days before today, so a capture from six days ago passes
    // and one from seven days ago does not, whatever its time of day.
    val shown = items.filter { item ->
        (range.days?.let { date(item.meta.createdAt).toLocalDate() >= today.minusDays(it.toLong()) } ?: true) &&
            (kind.raw?.let { it == item.meta.kind } ?: true)
    }
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // The count is of the filtered list, not of every capture in the folder.
            Text(tr("Captures: %d", "Bản quay: %d").format(shown.size), style = MaterialTheme.typography.titleLarge)
            OutlinedButton(onClick = onRefresh, content = Composables.refreshLabel)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Range.entries.forEach { r -> FilterChip(r == range, { range = r }, { Text(r.label) }) }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Kind.entries.forEach { k -> FilterChip(k == kind, { kind = k }, { Text(k.label) }) }
        }
        if (shown.isEmpty()) Text(tr("Nothing here yet. Pair a phone, and the videos and photos it sends will appear here.",
            "Chưa có gì. Hãy ghép đôi điện thoại, video và ảnh nó gửi sẽ hiện ở đây."))
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keying rows by folder path keeps each card tied to its capture when a filter or a
            // rescan reorders the list.
            items(shown, key = { it.dir.path }) { item -> CaptureCard(item) { confirm = item } }
        }
    }
    // Confirming deletes the whole capture folder, closes the dialog and asks for a rescan.
    // Dismissing the dialog or pressing Cancel only clears confirm.
    confirm?.let { item ->
        AlertDialog(
            onDismissRequest = { confirm = null },
            title = Composables.deleteCaptureTitle,
            text = { Text(tr("Delete the %d files of this capture from this computer. This cannot be undone.",
                "Xóa %d tệp của bản quay này khỏi máy tính. Không thể hoàn tác.").format(item.meta.files.size)) },
            confirmButton = { TextButton(onClick = { library.delete(item); confirm = null; onRefresh() }, content = Composables.confirmDeleteLabel) },
            dismissButton = { TextButton(onClick = { confirm = null }, content = Composables.cancelLabel) },
        )
    }
}

@Composable
private fun CaptureCard(item: Library.Item, onDelete: () -> Unit) {
    val meta = item.meta
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(modeLabel(meta.mode), color = modeColor(meta.mode), style = MaterialTheme.typography.titleMedium)
            Text(date(meta.createdAt).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")))
            // Each file gets one line. Any role other than front reads as Rear, and equal sides
            // (including 0 × 0) read as Landscape. Duration appears only for videos, in whole
            // seconds as m:ss: 125000 ms gives 125 s and shows as 2:05. listOfNotNull drops that
            // part for photos.
            meta.files.forEach { f ->
                val parts = listOfNotNull(
                    f.name,
                    if (f.role == "front") tr("Front", "Trước") else tr("Rear", "Sau"),
                    if (f.height > f.width) tr("Portrait", "Dọc") else tr("Landscape", "Ngang"),
                    (f.durationMs / 1000).takeIf { meta.kind == "video" }?.let { "%d:%02d".format(it / 60, it % 60) },
                )
                Text(parts.joinToString(" · "), style = MaterialTheme.typography.bodySmall)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = { open(item.dir) }, content = Composables.showFolderLabel)
                OutlinedButton(onClick = onDelete, content = Composables.deleteLabel)
            }
        }
    }
}

/**
 * A mode not listed here is shown as its raw value.
 */
private fun modeLabel(mode: String) = when (mode) {
    "photo" -> tr("Photo", "Ảnh")
    "dual" -> tr("Dual", "Kép")
    "director" -> tr("Director", "Đạo diễn")
    "reaction" -> tr("Reaction", "Phản ứng")
    else -> mode
}

/**
 * createdAt is in epoch milliseconds and is turned into local time in the system zone, both for
 * display and for the day filters.
 */
private fun date(millis: Long) = Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDateTime()

/** Opens a folder in the file manager; a desktop with none leaves the window as it is. */
private fun open(dir: File) {
    // mkdirs runs first so the file manager can open a save folder that no capture has created
    // yet. Any other failure from open is swallowed the same way.
    runCatching { Desktop.getDesktop().open(dir.apply { mkdirs() }) }
}
