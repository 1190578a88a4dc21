/*
 * Names three display actions by short code; map matches a code exactly and case-sensitively, and
 * returns null for null or unknown codes.
 */
package com.dorravio.android.request.login.enterprise.model

enum class BsSideBarDisplayAction(val code: String) {

    InLanding("url"),
    ExLanding("web"),
    Dialog("dlg");

    companion object {

        fun map(value: String?): BsSideBarDisplayAction? = entries.find { it.code == value }
    }
}
