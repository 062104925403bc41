/*
 * Pure-JVM helpers. privateIpv4s lists (display name, address) pairs for the site-local IPv4
 * addresses of interfaces that are up, non-loopback and non-virtual. qr renders text as a square
 * black-and-white QR image for Compose.
 */
package vn.belnevik.camerastudio.desktop

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.Collections

// Network + QR helpers, pure JVM.
object Net {
    /** Private IPv4 addresses of active interfaces, ranked so likely Wi-Fi comes first, then Ethernet. */
    fun privateIpv4s(): List<Pair<String, String>> = runCatching {
        // If enumerating interfaces throws, the result is empty; an interface whose status checks
        // throw is dropped.
        Collections.list(NetworkInterface.getNetworkInterfaces())
    }.getOrDefault(emptyList()).asSequence()
        .filter { runCatching { it.isUp && !it.isLoopback && !it.isVirtual }.getOrDefault(false) }
        .flatMap { ni ->
            Collections.list(ni.inetAddresses).asSequence()
                .filterIsInstance<Inet4Address>()
                .filter { it.isSiteLocalAddress }
                .map { ni.displayName to it.hostAddress }
        }
        .sortedBy { (name, _) ->
            val n = name.lowercase()
            // Names are lowercased, then ranked: en0, wi-fi, wireless or wlan score 0; other en,
            // eth or ethernet names score 1; the rest score 2. sortedBy is stable, so ties keep
            // enumeration order, and "en0" precedes "eth0".
            if (n == "en0" || "wi-fi" in n || "wireless" in n || "wlan" in n) 0
            else if (n.startsWith("en") || n.startsWith("eth") || "ethernet" in n) 1 else 2
        }
        .toList()

    fun qr(content: String, size: Int = 360): ImageBitmap {
        val matrix = QRCodeWriter().encode(
            content,
            BarcodeFormat.QR_CODE,
            size,
            size,
            mapOf(EncodeHintType.MARGIN to 1)
        )
        val img = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until size) for (x in 0 until size) {
            // Set matrix bits become black pixels and clear bits become white; MARGIN 1 leaves a
            // one-module quiet zone.
            img.setRGB(x, y, if (matrix[x, y]) 0x000000 else 0xFFFFFF)
        }
        return img.toComposeImageBitmap()
    }
}
