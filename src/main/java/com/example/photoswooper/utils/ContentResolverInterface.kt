package com.example.photoswooper.utils

import android.os.Build
import com.example.photoswooper.data.models.MediaType
import java.io.DataInputStream
import java.io.InputStream
import java.security.MessageDigest

@OptIn(ExperimentalStdlibApi::class)
internal fun calculateMediaHash(type: MediaType, fileInputStream: InputStream?): String {
    val digest = MessageDigest.getInstance("SHA-512")
    // The size comes from available(), which can be smaller than the full file length.
    val size = fileInputStream?.available() ?: 0
    val bytes: ByteArray = when (type) {
        MediaType.PHOTO -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                fileInputStream?.readAllBytes()

            } else {
                val data = ByteArray(size)
                val buffer = DataInputStream(fileInputStream)
                buffer.readFully(data)
                data
            } ?: ByteArray(0)
        }
        MediaType.VIDEO -> {
            // Only the first bytes of a video are hashed
            val partialSize = 2056
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if(size > partialSize) {
                    fileInputStream?.readNBytes(partialSize)
                } else fileInputStream?.readAllBytes()
            } else {
                // For example, a 500-byte video reads 500 bytes and a larger one reads 2056.
                val data = ByteArray(if(size > partialSize) partialSize else size)
                val buffer = DataInputStream(fileInputStream)
                buffer.readFully(data, 0, data.size)
                data
            } ?: ByteArray(0)
        }
    }
    // A SHA-512 digest is 64 bytes, so this is 128 hex characters.
    return digest.digest(bytes).toHexString()

}


val DELETE_FILE_REQUEST_CODE = 102
val DELETE_FILE_GROUP_REQUEST_CODE = 100
