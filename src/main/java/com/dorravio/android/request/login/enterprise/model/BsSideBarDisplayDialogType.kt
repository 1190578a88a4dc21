/*
 * Picks a dialog type by position: map returns the constant whose ordinal equals the value, so 1
 * gives BOTH_BUTTON, while null or an out-of-range value such as 5 gives DEFAULT.
 */
package com.dorravio.android.request.login.enterprise.model

enum class BsSideBarDisplayDialogType {

    DEFAULT,
    BOTH_BUTTON,
    CUSTOMIZE;

    companion object {

        fun map(value: Int?): BsSideBarDisplayDialogType {
            val type = entries.find { it.ordinal == value }
            return type ?: DEFAULT
        }

    }
}
