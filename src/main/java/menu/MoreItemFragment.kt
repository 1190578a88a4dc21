/*
 * Shows one list of menu rows picked by an integer type passed in the fragment arguments, and
 * opens a page when a row is tapped. newInstance stores the type, onCreateView reads it back into
 * the type field, and onViewCreated builds the rows with buildMenuItems. onViewCreated then
 * attaches a MenuAdapter whose click callback maps the type and the tapped position to a screen
 * id, a login popup, an email chooser or a call dialog. Rows are matched only by position, so for
 * each type the row order in buildMenuItems and the position cases in the click callback must stay
 * in step. The refresh hooks from the base class are left empty, so the list is built once per
 * view.
 */
package menu

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.core.AppFacade
import app.decoration.SpacingItemDecoration
import ui.dialog.BaseMessageDialog
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.login.util.LoginUtil
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.android.util.ConfigurationUtils
import app.chart.PushRegistry
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.external.utils.AuxiliaryUtil
import com.talrotia.library.external.utils.SettingLibHelper
import com.talrotia.library.mq.basefragments.RefreshContentFragment

/**
 * The only field is type. The rows and the click routes are rebuilt from it and from the current
 * login state each time onViewCreated runs.
 */
class MoreItemFragment : RefreshContentFragment() {

    /**
     * Set from the arguments in onCreateView. It stays 0 when there are no arguments, and 0
     * matches no row list and no click route.
     */
    private var type: Int = 0

    companion object {
        @JvmStatic
        fun newInstance(type: Int) = MoreItemFragment().apply {
            arguments = Bundle().apply {
                putInt("type", type)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.com_talrotia_more_item_fragment, container, false)
        // Read here because onViewCreated runs after this and needs the value for both the rows
        // and the click routes. A null bundle gives 0, and getInt on a bundle without the key also
        // returns 0.
        type = arguments?.getInt("type") ?: 0
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            addItemDecoration(SpacingItemDecoration(view.context, 1f))
            // Captured once so the 10024 branch uses the same login state that chose that type's
            // string array. For example, if the user logs in after the list is shown, the two-row
            // pre-login list stays, and tapping row 1 still opens 100242 rather than 100241.
            val loggedInAtBuild = isLoggedIn()
            // Kept in a local so the 100620 branch can read the tapped row's title by position.
            val itemList = buildMenuItems(view.context, type)
            // Each click is routed by the row position alone, so every position below has to match
            // the order in which buildMenuItems produced the rows for the same type. Except for type
            // 10024, the login and quote-type checks are read again on each click, while the list
            // was built once when the view was created.
            val menuAdapter = MenuAdapter(view.context) { position, item ->
                when (type) {
                    // The list has 5, 4 or 1 rows, depending on login and isHkQuoteTypeSs when it
                    // was built. When the quote-type check is false, the price alert row is
                    // absent, so positions 1 to 3 use ids 9993 to 9995. For example, row 1 is then
                    // account messages and opens 9993.
                    999 -> {
                        if (isLoggedIn()) {
                            if (ConfigurationUtils.isHkQuoteTypeSs()) {
                                when (position) {
                                    0 -> StockViewHelper.startCommonActWithTitle(item.title, 9991)

                                    1 -> StockViewHelper.startCommonActWithTitle(item.title, 9992)

                                    2 -> StockViewHelper.startCommonActWithTitle(item.title, 9993)

                                    3 -> StockViewHelper.startCommonActWithTitle(item.title, 9994)

                                    4 -> StockViewHelper.startCommonActWithTitle(item.title, 9995)
                                }
                            } else {
                                when (position) {
                                    0 -> StockViewHelper.startCommonActWithTitle(item.title, 9991)

                                    1 -> StockViewHelper.startCommonActWithTitle(item.title, 9993)

                                    2 -> StockViewHelper.startCommonActWithTitle(item.title, 9994)

                                    3 -> StockViewHelper.startCommonActWithTitle(item.title, 9995)
                                }
                            }

                        } else {
                            // A signed-out list has a single market news row, which opens 9991. No
                            // other position has a route.
                            when (position) {
                                0 -> StockViewHelper.startCommonActWithTitle(item.title, 9991)
                            }
                        }
                    }

                    1001 -> {
                        // When checkLan(1) is true, position 2 goes to 1010, which is position 3
                        // in the other table, and ids 10013 and 10014 cannot be reached.
                        if (SettingLibHelper.checkLan(1)) {
                            when (position) {
                                0 -> StockViewHelper.startCommonActWithTitle(item.title, 10011)

                                1 -> StockViewHelper.startCommonActWithTitle(item.title, 10012)

                                2 -> StockViewHelper.startCommonActWithTitle(item.title, 1010)
                            }
                        } else {
                            when (position) {
                                0 -> StockViewHelper.startCommonActWithTitle(item.title, 10011)

                                1 -> StockViewHelper.startCommonActWithTitle(item.title, 10012)

                                2 -> StockViewHelper.startCommonActWithTitle(item.title, 10013)

                                3 -> StockViewHelper.startCommonActWithTitle(item.title, 1010)

                                4 -> StockViewHelper.startCommonActWithTitle(item.title, 10014)
                            }
                        }
                    }

                    // Only positions 0 to 2 have routes. Any further row in the array chosen by
                    // isGameServer does nothing when tapped.
                    1005 -> {
                        when (position) {
                            // These entries use fixed title resources instead of the row text, so
                            // the page title does not depend on the quabetec-stock array that
                            // was loaded.
                            0 -> StockViewHelper.startCommonActWithTitle(
                                R.string.quabetec_title_hk,
                                10051
                            )

                            1 -> StockViewHelper.startCommonActWithTitle(
                                R.string.quabetec_title_us,
                                10052
                            )

                            2 -> StockViewHelper.startCommonActWithTitle(
                                R.string.quabetec_title_shsz,
                                10053
                            )
                        }
                    }

                    10024 -> {
                        if (loggedInAtBuild) {
                            when (position) {
                                0 -> StockViewHelper.startCommonActWithTitle(item.title, 100240)

                                1 -> StockViewHelper.startCommonActWithTitle(item.title, 100241)

                                2 -> StockViewHelper.startCommonActWithTitle(item.title, 101415)
                            }
                        } else {

                            // Before login the rows start at 100241, so the same position opens
                            // different ids in the two states. For example, position 0 opens
                            // 100240 when signed in and 100241 when not.
                            when (position) {
                                0 -> StockViewHelper.startCommonActWithTitle(item.title, 100241)

                                1 -> StockViewHelper.startCommonActWithTitle(item.title, 100242)
                            }
                        }
                    }

                    // The ids in this branch do not follow from the type. Position 1 opens 10065
                    // and position 3 opens 2007.
                    10123 -> {
                        when (position) {
                            0 -> StockViewHelper.startCommonActWithTitle(item.title, 3001)

                            1 -> StockViewHelper.startCommonActWithTitle(item.title, 10065)

                            2 -> StockViewHelper.startCommonActWithTitle(item.title, 10083)

                            3 -> StockViewHelper.startCommonActWithTitle(item.title, 2007)
                        }
                    }

                    100610 -> {
                        when (position) {
                            // Only row 0 needs login. Rows 1 and 2 open their pages directly, with
                            // fixed title resources.
                            0 -> {
                                if (isLoggedIn()) {
                                    StockViewHelper.startCommonActWithTitle(R.string.edda_title_in, 21002)
                                } else {
                                    // Keep the requested page so it can be opened after login
                                    StockViewHelper.isNewsFilterEnabled = true
                                    StockViewHelper.pendingTradeLogin = true
                                    StockViewHelper.placeOrderLabel =
                                        CommonUtils.getString(R.string.edda_title_in)
                                    // This id must match the one on the signed-in path above,
                                    // 21002, so the step after login opens the same page. These
                                    // fields live on StockViewHelper and are overwritten by the
                                    // next click that sets them.
                                    StockViewHelper.pendingMenuId = 21002
                                    // The popup uses the activity returned by getCurActivity, not
                                    // one taken from this fragment.
                                    AppFacade.showLoginOrLogoutPop(AuxiliaryUtil.getCurActivity())
                                }
                            }

                            1 -> StockViewHelper.startCommonActWithTitle(R.string.trade_portfolio_deposit, 10061)

                            2 -> StockViewHelper.startCommonActWithTitle(R.string.com_talrotia_deposit_way, 10066)
                        }
                    }

                    // In buildMenuItems only row 0 of this type is built without true as the third
                    // argument. Both rows still route here in the same way.
                    10112 -> {
                        when (position) {
                            0 -> StockViewHelper.startCommonActWithTitle(item.title, 10121)

                            1 -> StockViewHelper.startCommonActWithTitle(item.title, 10123)
                        }
                    }

                    // When signed out, any row opens the login popup and no pending page is
                    // recorded, unlike types 100610 and 100620. Position 3 is the order-history
                    // row appended after the array, so it lands at 3 only when the array has three
                    // entries.
                    1008 -> {
                        if (isLoggedIn()) {
                            when (position) {
                                0 -> StockViewHelper.startCommonActWithTitle(item.title, 10081)

                                1 -> StockViewHelper.startCommonActWithTitle(item.title, 10082)

                                2 -> StockViewHelper.startCommonActWithTitle(item.title, 10084)

                                3 -> StockViewHelper.startCommonActWithTitle(item.title, 10083)
                            }
                        } else {
                            AppFacade.showLoginOrLogoutPop(AuxiliaryUtil.getCurActivity())
                        }
                    }

                    // There are five routes. Any row past position 4 in the my-account array does
                    // nothing.
                    1013 -> {
                        when (position) {
                            0 -> StockViewHelper.startCommonActWithTitle(item.title, 10139)

                            1 -> StockViewHelper.startCommonActWithTitle(item.title, 101311)

                            2 -> StockViewHelper.startCommonActWithTitle(item.title, 10133)

                            3 -> StockViewHelper.startCommonActWithTitle(item.title, 10132)

                            4 -> {
                                StockViewHelper.startCommonActWithTitle(item.title, 10140)

                            }
                        }
                    }

                    1017 -> {
                        when (position) {
                            // The title comes from a fixed string rather than the row text, so it
                            // does not depend on the wording of the complaint array.
                            0 -> StockViewHelper.startCommonActWithTitle(
                                CommonUtils.getString(R.string.com_talrotia_chatlive),
                                10171
                            )

                            1 -> {
                                // An ACTION_SENDTO intent with a mailto URI is handled only by
                                // apps that accept that scheme. The chooser heading comes from a
                                // separate string resource.
                                val uri = Uri.parse(
                                    "mailto:" + CommonUtils.getString(R.string.com_talrotia_complaint_email)
                                )
                                val intent = Intent(Intent.ACTION_SENDTO, uri)
                                intent.putExtra(Intent.EXTRA_SUBJECT, "")
                                intent.putExtra(Intent.EXTRA_TEXT, "")
                                startActivity(
                                    Intent.createChooser(
                                        intent,
                                        CommonUtils.getString(R.string.com_talrotia_complaint_way)
                                    )
                                )
                            }

                            2 -> {
                                // Returns from the click lambda and does nothing when the fragment
                                // has no context, because the dialog needs one.
                                val context = this@MoreItemFragment.context ?: return@MenuAdapter
                                // Any "(+852)" in the resource is removed and "+852" is put in
                                // front, so both forms end with a single prefix. For example,
                                // "(+852) 1234 5678" becomes "+852 1234 5678".
                                val hotline =
                                    "+852" + AuxiliaryUtil.getString(R.string.com_talrotia_complaint_phonenumber)
                                        .replace("(+852)", "")
                                BaseMessageDialog.showTwinButtonMessageDialog(context) {
                                    setTitle(R.string.phone_hotline)
                                    setMessage(context.getString(R.string.phone_call, hotline))
                                    setButtonLeft(R.string.phone_no)
                                    // Only the right button gets a handler here. It passes the
                                    // same hotline string to dialHotline.
                                    setButtonRight(R.string.phone_yes) { view: View -> dialHotline(hotline, view) }
                                }

                            }

                            // Uses a fixed title resource, as position 0 does, instead of the row
                            // text.
                            3 -> {
                                StockViewHelper.startCommonActWithTitle(
                                    R.string.com_talrotia_cancel_account,
                                    10172
                                )
                            }
                        }
                    }

                    // Unlike 100610, every row here needs login, and the pending label is the text
                    // of the tapped row itself.
                    100620 -> {
                        if (isLoggedIn()) {
                            when (position) {
                                0 -> StockViewHelper.startCommonActWithTitle(item.title, 10063)

                                1 -> StockViewHelper.startCommonActWithTitle(item.title, 10064)
                            }
                        } else {
                            // Keep the requested page so it can be opened after login
                            StockViewHelper.isNewsFilterEnabled = true
                            StockViewHelper.pendingTradeLogin = true
                            // getOrNull returns null for a position outside itemList, so the label
                            // falls back to the literal default instead of throwing.
                            StockViewHelper.placeOrderLabel = itemList.getOrNull(position)?.title ?: ""
                            // Positions other than 0 and 1 leave pendingMenuId as it was.
                            when (position) {
                                0 -> StockViewHelper.pendingMenuId = 10063
                                1 -> StockViewHelper.pendingMenuId = 10064
                            }
                            AppFacade.showLoginOrLogoutPop(AuxiliaryUtil.getCurActivity())
                        }
                    }

                    // The else branch sends every position from 2 onward to 10143. For example,
                    // with a four-entry array, both row 2 and row 3 open 10143.
                    1014 -> {
                        when (position) {
                            0 -> StockViewHelper.startCommonActWithTitle(item.title, 10141)

                            1 -> StockViewHelper.startCommonActWithTitle(item.title, 10142)

                            else -> StockViewHelper.startCommonActWithTitle(item.title, 10143)
                        }
                    }

                    // Has the same shape as 10082: two routes when signed in, otherwise the login
                    // popup for any row, with nothing kept for after login.
                    10081 -> {
                        if (isLoggedIn()) {
                            when (position) {
                                0 -> StockViewHelper.startCommonActWithTitle(item.title, 100811)

                                1 -> StockViewHelper.startCommonActWithTitle(item.title, 100812)
                            }
                        } else {
                            AppFacade.showLoginOrLogoutPop(AuxiliaryUtil.getCurActivity())
                        }
                    }

                    10082 -> {
                        if (isLoggedIn()) {
                            when (position) {
                                0 -> StockViewHelper.startCommonActWithTitle(item.title, 100821)

                                1 -> StockViewHelper.startCommonActWithTitle(item.title, 100822)
                            }
                        } else {
                            AppFacade.showLoginOrLogoutPop(AuxiliaryUtil.getCurActivity())
                        }
                    }

                    else -> Unit
                }
            }
            // The data is set before the adapter is attached, so the first layout already has the
            // rows.
            menuAdapter.setDataList(itemList)
            adapter = menuAdapter
        }
    }

    /**
     * Spaces are removed before the tel: URI is built, so "+852 1234 5678" becomes
     * tel:+85212345678. If intentManager is null, the ?. call skips dialling and the user sees
     * nothing.
     */
    private fun dialHotline(phoneNumber: String, view: View) {
        PushRegistry.intentManager?.dialPhone(
            Uri.parse("tel:" + phoneNumber.replace(" ", ""))
        )
    }

    // Builds the list entries shown for the given menu type
    private fun buildMenuItems(context: Context, menuId: Int): List<MenuItem2> = when (menuId) {
        // Icons are matched to the array by index, so positions 0 to 3 must line up with the four
        // 1017 routes. Any extra entry gets a null icon.
        1017 -> {
            context.resources.getStringArray(R.array.com_talrotia_complaint_way)
                .mapIndexed { position, title ->
                    MenuItem2(
                        title,
                        when (position) {
                            0 -> R.drawable.icon_more_complaint_online
                            1 -> R.drawable.icon_more_complaint_email
                            2 -> R.drawable.icon_more_complaint_phone
                            3 -> R.drawable.icon_more_account_delete
                            else -> null
                        }
                    )
                }
        }

        1014 -> {
            context.resources.getStringArray(R.array.com_talrotia_Comm_Cal).map { MenuItem2(it) }
        }

        1013 -> {
            context.resources.getStringArray(R.array.com_talrotia_my_account).map { MenuItem2(it) }
        }

        10081 -> {
            context.resources.getStringArray(R.array.com_talrotia_stocks_transfer_deposits).map { MenuItem2(it) }
        }

        10082 -> {
            context.resources.getStringArray(R.array.com_talrotia_stocks_transfer_withdraw).map { MenuItem2(it) }
        }

        1008 -> {
            // Array rows pass true as the third argument. The order-history row is added after
            // them with the one-argument form, so its index always equals the array size.
            context.resources.getStringArray(R.array.com_talrotia_stocks_transfer_main)
                .map { MenuItem2(it, null, true) } +
                MenuItem2(context.getString(R.string.trade_portfolio_order_Stock_History))
        }

        10024 -> {
            // The array is chosen by login state when the list is built. The click handler uses
            // that same login state to pick one of two id sets.
            val stringArray = context.resources.getStringArray(
                if (isLoggedIn()) R.array.com_talrotia_fee_promotion else R.array.com_talrotia_fee_promotion_b4
            )
            stringArray.map { MenuItem2(it) }

        }

        10112 -> {
            // Every row except index 0 gets true as the third argument.
            context.resources.getStringArray(R.array.com_talrotia_statement_message)
                .mapIndexed { position, title -> MenuItem2(title, null, position != 0) }
        }

        10123 -> {
            context.resources.getStringArray(R.array.com_talrotia_statement_message_account_record).map { MenuItem2(it) }
        }

        100610 -> {
            // The drawable order follows the 100610 route order: index 0 goes with 21002, 1 with
            // 10061 and 2 with 10066.
            context.resources.getStringArray(R.array.array_cash_in).mapIndexed { position, title ->
                MenuItem2(
                    title,
                    when (position) {
                        0 -> R.drawable.edda_transfer
                        1 -> R.drawable.portfolio_depositmoney
                        2 -> R.drawable.ic_deposit_way
                        else -> null
                    }
                )
            }
        }

        100620 -> {
            // The icons at index 0 and 1 go with the routes 10063 and 10064 in the 100620 branch.
            context.resources.getStringArray(R.array.array_transfer).mapIndexed { position, title ->
                MenuItem2(
                    title,
                    when (position) {
                        0 -> R.drawable.portfolio_internaltransaction
                        1 -> R.drawable.portfolio_currencyexchange
                        else -> null
                    }
                )
            }
        }

        1001 ->
            context.resources.getStringArray(R.array.com_talrotia_about_us)
                .map { MenuItem2(it) }

        // The game-server check only chooses which array supplies the row text. The 1005 routes
        // use fixed titles, so both arrays are routed by the same three positions.
        1005 ->
            context.resources.getStringArray(
                if (LoginUtil.isGameServer()) R.array.com_talrotia_quabetec_stock_game else R.array.com_talrotia_quabetec_stock
            ).map { MenuItem2(it) }

        // Titles come from string resources and are then paired with icons by index. Signed out,
        // the list has only the market news row, which matches the single route in the 999 branch.
        999 -> {
            if (isLoggedIn()) {
                if (ConfigurationUtils.isHkQuoteTypeSs()) {
                    listOf(
                        R.string.com_talrotia_market_news,
                        R.string.com_talrotia_price_alert,
                        R.string.com_talrotia_account_message,
                        R.string.com_talrotia_promotion_message,
                        R.string.com_talrotia_important_message
                    ).map { context.getString(it) }.mapIndexed { position, title ->
                        MenuItem2(
                            title,
                            when (position) {
                                0 -> R.drawable.icon_market_info
                                1 -> R.drawable.icon_stock_remind
                                2 -> R.drawable.icon_account_message
                                3 -> R.drawable.icon_promotion
                                4 -> R.drawable.icon_important_message
                                else -> null
                            }
                        )

                    }
                } else {

                    listOf(
                        R.string.com_talrotia_market_news,
                        R.string.com_talrotia_account_message,
                        R.string.com_talrotia_promotion_message,
                        R.string.com_talrotia_important_message
                    ).map { context.getString(it) }.mapIndexed { position, title ->
                        MenuItem2(
                            title,
                            when (position) {
                                0 -> R.drawable.icon_market_info
                                1 -> R.drawable.icon_account_message
                                2 -> R.drawable.icon_promotion
                                3 -> R.drawable.icon_important_message
                                else -> null
                            }
                        )
                    }
                }
            } else {
                listOf(MenuItem2(context.getString(R.string.com_talrotia_market_news), R.drawable.icon_market_info))
            }
        }

        else -> emptyList<MenuItem2>()
    }

    /**
     * Every login check in this class goes through this one call to AppFacade.isLoginOn.
     */
    private fun isLoggedIn() = AppFacade.isLoginOn()

    /**
     * Left empty because the list is built from resources and login state, with no request to
     * send.
     */
    override fun sendRequest(isManualRefresh: Boolean) {
    }

    /**
     * Nothing to update, since sendRequest sends no request.
     */
    override fun _refreshUI(msg: Message) {
    }
}
