/*
 * Maps a version-check response to an outcome, each with an optional message string resource.
 * getResponse matches SUCCESS against the return code only, then tests the other entries in list
 * order against either code, ignoring case, and returns the first match or null.
 */
package com.dorravio.android.talrotia.check_client_version

import com.dorravio.android.talrotia.R

enum class CheckClientVersionResponse(
    val key: String,
    val stringRes: Int?
) {
    SUCCESS("RTN00000", null),
    UPDATE_AVAILABLE("RTN00006", R.string.com_talrotia_checkversion_D),
    FORCE_UPDATE_REQUIRED("RTN00005", R.string.com_talrotia_checkversion_N),
    APP_TERMINATED("RTN00008", R.string.com_talrotia_checkversion_termination),
    UNWANTED_OS_VERSION("RTN00009", R.string.com_talrotia_checkversion_os),
    ;

    companion object {
        fun getResponse(returnCode: String?, errorCode: String?): CheckClientVersionResponse? {
            if (SUCCESS.key.equals(returnCode, true)) {
                return SUCCESS
            }
            // With returnCode RTN00005 and errorCode RTN00006, UPDATE_AVAILABLE is returned,
            // because it is checked first and either code may match.
            listOf(
                UPDATE_AVAILABLE,
                FORCE_UPDATE_REQUIRED,
                APP_TERMINATED,
                UNWANTED_OS_VERSION
            ).forEach {
                if (
                    it.key.equals(returnCode, true) ||
                    it.key.equals(errorCode, true)

                ) {
                    return it
                }
            }
            return null
        }
    }


}
