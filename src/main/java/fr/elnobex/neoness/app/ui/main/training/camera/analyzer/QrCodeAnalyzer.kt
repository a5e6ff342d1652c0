package fr.elnobex.neoness.app.ui.main.training.camera.analyzer

import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.NotFoundException
import com.google.zxing.ChecksumException
import com.google.zxing.FormatException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.nio.ByteBuffer

/**
 * Decodes QR codes from camera frames whose first width x height bytes are the luminance (Y)
 * plane, as in NV21 preview frames. Each decoded text is passed to onQrCodeDecoded.
 */
class QrCodeAnalyzer(private val onQrCodeDecoded: (String) -> Unit) {

    private val reader = QRCodeReader()
    private val hints = mapOf(
        DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE),
        DecodeHintType.TRY_HARDER to true
    )

    fun analyze(buffer: ByteBuffer, width: Int, height: Int) {
        analyze(buffer.toByteArray(), width, height)
    }

    /**
     * A frame with no readable QR code is ignored.
     */
    fun analyze(luminance: ByteArray, width: Int, height: Int) {
        val source = PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false)
        val bitmap = BinaryBitmap(HybridBinarizer(source))
        try {
            onQrCodeDecoded(reader.decode(bitmap, hints).text)
        } catch (e: NotFoundException) {
        } catch (e: ChecksumException) {
        } catch (e: FormatException) {
        } finally {
            reader.reset()
        }
    }
}

private fun ByteBuffer.toByteArray(): ByteArray {
    // Rewinds to position zero first, so bytes already read are copied too.
    rewind()
    val data = ByteArray(remaining())
    get(data)
    return data
}
