package file.listing

import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path

open class DirectoryListing : FileSystemBase() {
    /**
     * use closes the directory stream after the entries are copied, even when listing throws.
     */
    companion object {
        /**
         * Returns the list of files and folders matching the given [glob] in a directory.
         *
         * @see java.nio.file.DirectoryStream
         */
        @JvmStatic
        @Throws(IOException::class)
        fun Path.listDirectoryEntries(glob: String = "*"): List<Path> = Files.newDirectoryStream(this, glob).use { it.toList() }
    }
}
