package hlhj.fhp.burst

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import java.io.File
import java.io.FileOutputStream

object FileUtil {

    /**
     * Saves a picture as a JPEG file in the app's pictures folder (its cache folder when there is
     * no external storage) and returns the file; a null picture gives an empty file.
     */
    fun createImageFile(bitmap: Bitmap?, context: Context): File {
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.cacheDir
        dir.mkdirs()
        val file = File(dir, "burst_${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { out ->
            bitmap?.compress(Bitmap.CompressFormat.JPEG, 90, out)
        }
        return file
    }
}
