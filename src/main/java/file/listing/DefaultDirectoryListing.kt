/*
 * Concrete subclass of DirectoryListing that adds no members of its own.
 */
package file.listing

class DefaultDirectoryListing : DirectoryListing()
