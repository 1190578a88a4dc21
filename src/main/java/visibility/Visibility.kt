/*
 * Base for named visibility levels. toString is final and returns internalDisplayName, and
 * comparison goes to Visibilities.compareLocal, which may return null.
 */
package visibility

abstract class Visibility(
    val name: String,
    val isPublicAPI: Boolean
) {
    open fun compareTo(visibility: Visibility): Int? {
        return Visibilities.compareLocal(this, visibility)
    }

    open val internalDisplayName: String
        get() = name

    open fun normalize(): Visibility {
        return this
    }

    final override fun toString(): String {
        return internalDisplayName
    }
}
