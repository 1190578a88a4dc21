/*
 * Open class that extends FileEntryRoot and adds no members.
 */
package file.util2

open class FileEntryBase : FileEntryRoot() {
}
