/*
 * Defines the entries of the "more" popup list, each pairing a title string resource, an icon and
 * a flag for the trailing more icon. The companion object picks between two fixed, ordered subsets
 * of the entries depending on whether the user is logged in. Each subset is built on first read,
 * and later reads return the same list.
 */
package com.dorravio.android.talrotia.setting.more

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dorravio.android.talrotia.R

/**
 * drawableRes is nullable, but every entry here passes an icon. isShowMoreIcon is false only for
 * ADD_ACCOUNT.
 */
enum class MorePopListItem(@param:StringRes val stringRes: Int, @param:DrawableRes val drawableRes: Int?, val isShowMoreIcon: Boolean) {

    EDDA(R.string.edda_title_ex, R.drawable.edda_transfer,true),
    CALL(R.string.com_talrotia_call, R.drawable.icon_openacc, true),
    ADD_ACCOUNT(R.string.com_talrotia_opended_acc, R.drawable.icon_more_phoneacc, false),
    EDIT_ACCOUNT(R.string.com_talrotia_my_account_edit, R.drawable.icon_acc_edit, true),
    ABOUT_US(R.string.com_talrotia_about_us, R.drawable.icon_more_bs, true),
    PROMOTION(R.string.com_talrotia_about_fee_promotion, R.drawable.icon_more_charges, true),
    MARGIN(R.string.com_talrotia_quabetec_stock, R.drawable.icon_more_margins, true),
    CASH_IN_OUT(R.string.com_talrotia_cash_in_out, R.drawable.icon_more_transaction, true),
    STOCK_TRANSFER(R.string.com_talrotia_stocks_transfer, R.drawable.icon_more_stock_transaction, true),
    BS_TV(R.string.com_talrotia_bstv, R.drawable.icon_more_bstv, true),
    TUTORIAL(R.string.com_talrotia_bs_videos, R.drawable.icon_more_app, true),
    STATEMENT(R.string.com_talrotia_statement_message, R.drawable.icon_more_statement, true),
    WEB_PORTAL(R.string.com_talrotia_web_portal, R.drawable.icon_more_web_portal, true),
    ACCOUNT_MANAGEMENT(R.string.com_talrotia_my_account, R.drawable.icon_more_accsetting, true),
    COMPLAINTS(R.string.com_talrotia_complaint_way, R.drawable.icon_more_complaint, true);

    companion object {

        /**
         * Lists 14 of the 15 entries and leaves out only CALL. Callers get the entries in the
         * order written here.
         */
        val afterLoginItems by lazy {
            listOf(
                EDDA,
                ADD_ACCOUNT,
                EDIT_ACCOUNT,
                ABOUT_US,
                PROMOTION,
                MARGIN,
                CASH_IN_OUT,
                STOCK_TRANSFER,
                BS_TV,
                TUTORIAL,
                STATEMENT,
                WEB_PORTAL,
                ACCOUNT_MANAGEMENT,
                COMPLAINTS
            )
        }
        /**
         * Lists 10 entries. It adds CALL and drops ADD_ACCOUNT, EDIT_ACCOUNT, STOCK_TRANSFER,
         * STATEMENT and ACCOUNT_MANAGEMENT, which appear only after login.
         */
        val beforeLoginItems by lazy {
            listOf(
                EDDA,
                CALL,
                ABOUT_US,
                PROMOTION,
                MARGIN,
                CASH_IN_OUT,
                BS_TV,
                TUTORIAL,
                WEB_PORTAL,
                COMPLAINTS
            )
        }
    }

}
