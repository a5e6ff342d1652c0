package fr.elnobex.neoness.app.ui.main.training.camera.analyzer

import java.nio.ByteBuffer

private fun ByteBuffer.toByteArray(): ByteArray {
    // Rewinds to position zero first, so bytes already read are copied too.
    rewind()
    val data = ByteArray(remaining())
    get(data)
    return data
}
