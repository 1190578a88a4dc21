/*
 * Exposes a UAT flag whose getter always returns false.
 */
package app.url

sealed interface UatFlags {
    companion object {
        val isUAT: Boolean
            get() = false
    }
}
