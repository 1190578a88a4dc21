/*
 * Concrete subclass of FileExtensions that adds no members of its own.
 */
package app.fileutil

class FileExtensionsCompat : FileExtensions()
