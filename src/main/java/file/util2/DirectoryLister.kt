/*
 * Adds a Path extension that lists the directory entries matching a glob and closes the stream
 * before returning the list.
 */
package file.util2

import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path

open class DirectoryLister : FileEntryBase() {

    companion object {

        @JvmStatic
        @Throws(IOException::class)
        fun Path.listDirectoryEntries(glob: String = "*"): List<Path> {
            return Files.newDirectoryStream(this, glob).use {
                it.toList()
            }
        }

    }

}
