/*
 * Maps an integer ordinal to its entry; null or unknown values yield Default.
 */
package com.dorravio.android.request.login.enterprise.model

enum class BsSideBarDisplayStatus{ Default, BeforeLogin, AfterLogin;
    companion object{
        fun map(value:Int?) = entries.find {value != null && value==it.ordinal} ?: Default
    }
}
