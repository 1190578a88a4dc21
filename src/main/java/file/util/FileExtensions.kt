/*
 * Gives the text after a file name's last dot, so "a.tar.gz" gives "gz", or an empty string if the
 * name has no dot.
 */
package file.util

import java.io.File

open class FileExtensions {

    companion object {
        @JvmStatic
        fun File.getExtension(): String {
            return name.substringAfterLast('.', "")
        }
    }
}
