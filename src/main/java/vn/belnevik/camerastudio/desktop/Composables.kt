/*
 * Holds the top-level window and the small label slots the screens reuse; each is a Compose lambda
 * that composableLambdaInstance passes on unchanged. mainWindow wires the parts together: it
 * builds the Library from the saved folder, gets the pairing token and starts the upload server.
 * It keeps the scanned list and the contacted flag in state and passes them all to App. Uploads
 * and the Refresh button both bump one counter, and an effect keyed on that counter rescans the
 * folder off the UI thread. Closing the window stops the server and then exits.
 */
package vn.belnevik.camerastudio.desktop

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.rememberWindowState
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// The Compose compiler already wraps each @Composable literal, so this hands it on as it is.
internal fun <T> composableLambdaInstance(key: Int, tracked: Boolean, block: T): T = block

// Shared composable lambdas used by the desktop entry point and its screens.
object Composables {
    /**
     * Passed as the content of application() in main, which supplies the ApplicationScope used
     * below to exit.
     */
    internal val mainWindow =
        composableLambdaInstance(
            1329459981,
            false,
            @Composable { application: ApplicationScope ->
                val library = remember { Library(File(prefs.get("root", defaultRoot().path))) }
                // Created once and passed to both the server and App, so both hold the same value.
                val tok = remember { token() }
                // Empty until the first scan finishes, so at start the list briefly reads as zero
                // captures.
                var items by remember { mutableStateOf(emptyList<Library.Item>()) }
                // A counter that only retriggers the scan; its value is never read otherwise.
                var version by remember { mutableStateOf(0) }
                // Stays true once set: nothing shown here resets it.
                var contacted by remember { mutableStateOf(false) }

                val server =
                    remember {
                        // Started inside remember, so the server starts once for this composition,
                        // not on every recomposition. Any contact sets contacted; only an upload
                        // bumps version, which triggers the rescan below.
                        Server.start(library, tok) { uploaded ->
                            contacted = true
                            // A false value means the phone reached the server without delivering
                            // a file, as the info request does in the tests. It still sets
                            // contacted, which hides the pairing hint.
                            if (uploaded) version++
                        }
                    }

                // Keyed on version and library.root, so each upload or refresh restarts this
                // effect and any scan still running for the old key is cancelled.
                LaunchedEffect(version, library.root) {
                    // The folder scan runs on Dispatchers.IO so disk access does not block the UI
                    // thread while the list updates.
                    items = withContext(Dispatchers.IO) { library.scan() }
                }

                // Closing the window stops the server before exiting the application.
                Window(
                    onCloseRequest = {
                        server.stop()
                        application.exitApplication()
                    },
                    title = "Studio Desktop",
                    state = rememberWindowState(size = DpSize(1100.dp, 760.dp)),
                    icon = painterResource("icon.png"),
                ) {
                    StudioTheme {
                        // Paints the theme's background behind the whole screen.
                        Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                            // The refresh callback bumps version, the same path an upload takes,
                            // so both lead to one rescan.
                            App(library, server.listeningPort, tok, items, contacted) { version++ }
                        }
                    }
                }
            },
        )

    /**
     * Slots without a parameter fill the text field's label and the dialog title. The ones taking
     * a RowScope are button contents, which the Material3 buttons lay out in a row.
     */
    internal val receivingAddressLabel =
        composableLambdaInstance(
            1964532674,
            false,
            @Composable {
                Text(tr("Receiving address", "Địa chỉ nhận"))
            },
        )

    internal val changeFolderLabel =
        composableLambdaInstance(
            -1828107288,
            false,
            @Composable { _: RowScope ->
                Text(tr("Change folder", "Đổi thư mục"))
            },
        )

    internal val openLabel =
        composableLambdaInstance(
            -1011786273,
            false,
            @Composable { _: RowScope ->
                Text(tr("Open", "Mở"))
            },
        )

    internal val refreshLabel =
        composableLambdaInstance(
            504095009,
            false,
            @Composable { _: RowScope ->
                Text(tr("Refresh", "Làm mới"))
            },
        )

    /**
     * Destructive action label, shown in the theme's error colour.
     */
    internal val confirmDeleteLabel =
        composableLambdaInstance(
            -1536155711,
            false,
            @Composable { _: RowScope ->
                Text(tr("Delete", "Xóa"), color = MaterialTheme.colorScheme.error)
            },
        )

    internal val cancelLabel =
        composableLambdaInstance(
            -1008761661,
            false,
            @Composable { _: RowScope ->
                Text(tr("Cancel", "Hủy"))
            },
        )

    internal val deleteCaptureTitle =
        composableLambdaInstance(
            1148497352,
            false,
            @Composable {
                Text(tr("Delete capture?", "Xóa bản quay?"))
            },
        )

    internal val showFolderLabel =
        composableLambdaInstance(
            1576668861,
            false,
            @Composable { _: RowScope ->
                Text(tr("Show folder", "Mở thư mục"))
            },
        )

    /**
     * Looks the same as confirmDeleteLabel. This one is the card's button, which only opens the
     * confirmation dialog.
     */
    internal val deleteLabel =
        composableLambdaInstance(
            1585466598,
            false,
            @Composable { _: RowScope ->
                Text(tr("Delete", "Xóa"), color = MaterialTheme.colorScheme.error)
            },
        )
}
