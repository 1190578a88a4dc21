package app.fileutil

import java.io.File

open class FileExtensions : FileUtilsBase() {
    /**
     * For example, "archive.tar.gz" gives "gz", "README" gives "" and ".bashrc" gives "bashrc".
     */
    companion object {
        /**
         * The extension of this file (the part of the file's name after the last dot),
         * or an empty string if the name doesn't have a dot in it.
         */
        val File.extension: String
            get() = name.substringAfterLast('.', "")
    }
}
