/*
 * Shows a static list of menu rows for one "more" section, chosen by an integer type code, and
 * turns a tap on a row into navigation. newInstance stores the code in the arguments and
 * onCreateView reads it back into listType. onViewCreated then builds the rows from string arrays
 * and drawables and hands a click callback to ItemAdapter. The companion's handleItemClick maps
 * the pair (listType, row index) to a StockViewHelper screen code, an email chooser, a hotline
 * dialog or a login prompt. That mapping only works while the row order built in buildItems
 * matches the index order handled in handleItemClick.
 */
package more

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.login.util.LoginUtil
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.android.util.ConfigurationUtils
import com.talrotia.library.external.utils.AuxiliaryUtil
import com.talrotia.library.external.utils.SettingLibHelper
import com.talrotia.library.mq.basefragments.RefreshContentFragment
import decoration.DividerItemDecoration
import ui.dialog.BaseMessageDialog
import ui.dialog.TwinButtonMessageDialog
import app.core.AppFacade
import app.chart.PushRegistry

/**
 * The refresh hooks inherited from RefreshContentFragment are left empty, because nothing here is
 * loaded from the network.
 */
class MoreItemFragment : RefreshContentFragment() {

    // 类型标识
    private var listType = 0

    /**
     * Read again from AppFacade on every access, not cached. buildItems sees the login state when
     * the view is created, while handleItemClick sees it at tap time.
     */
    private val isLoggedIn: Boolean
        get() = AppFacade.isLoginOn()

    companion object {
        @JvmStatic
        fun newInstance(listType: Int) = MoreItemFragment().apply {
            arguments = Bundle().apply {
                putInt("type", listType)
            }
        }

        /** -----------------------------
         * 统一处理点击逻辑
         * -----------------------------  */
        private fun handleItemClick(
            fragment: MoreItemFragment,
            dataList: List<MoreItem>,
            index: Int,
            item: MoreItem
        ) {
            // Routing depends only on listType and the tapped position. For most sections the
            // item's title is just forwarded as the screen title. A type code not listed here
            // makes a tap do nothing.
            when (fragment.listType) {
                // When logged in, the row set depends on isHkQuoteTypeSs. When logged out,
                // buildItems produces a single row, so only index 0 is handled.
                999 -> {
                    if (fragment.isLoggedIn) {
                        // This branch has one more row (the price alert) than the other, so codes
                        // shift by position. For example, index 1 opens 9992 here, but in the else
                        // branch index 1 is the account message row and opens 9993.
                        if (ConfigurationUtils.isHkQuoteTypeSs()) {
                            when (index) {
                                0 -> {
                                    StockViewHelper.startCommonActWithTitle(item.title, 9991)
                                }
                                1 -> {
                                    StockViewHelper.startCommonActWithTitle(item.title, 9992)
                                }
                                2 -> {
                                    StockViewHelper.startCommonActWithTitle(item.title, 9993)
                                }
                                3 -> {
                                    StockViewHelper.startCommonActWithTitle(item.title, 9994)
                                }
                                4 -> {
                                    StockViewHelper.startCommonActWithTitle(item.title, 9995)
                                }
                            }
                        } else {
                            when (index) {
                                0 -> {
                                    StockViewHelper.startCommonActWithTitle(item.title, 9991)
                                }
                                1 -> {
                                    StockViewHelper.startCommonActWithTitle(item.title, 9993)
                                }
                                2 -> {
                                    StockViewHelper.startCommonActWithTitle(item.title, 9994)
                                }
                                3 -> {
                                    StockViewHelper.startCommonActWithTitle(item.title, 9995)
                                }
                            }
                        }
                    } else if (index == 0) {
                        // Logged out, the only row is the market news row, which opens the same
                        // screen as index 0 when logged in.
                        StockViewHelper.startCommonActWithTitle(item.title, 9991)
                    }
                }
                1001 -> {
                    // The string array in buildItems is read as-is, whatever checkLan(1) returns.
                    // This check only decides whether taps follow a three-position or a
                    // five-position mapping. In the three-position case, index 2 opens 1010, which
                    // the five-position case reaches at index 3.
                    val langIndex = SettingLibHelper.checkLan(1)
                    if (langIndex) {
                        when (index) {
                            0 -> {StockViewHelper.startCommonActWithTitle(item.title, 10011)
                            }
                            1 -> {StockViewHelper.startCommonActWithTitle(item.title, 10012)
                            }
                            2 -> {StockViewHelper.startCommonActWithTitle(item.title, 1010)
                            }
                        }
                    } else {
                        when (index) {
                            0 -> {StockViewHelper.startCommonActWithTitle(item.title, 10011)
                            }
                            1 -> {StockViewHelper.startCommonActWithTitle(item.title, 10012)
                            }
                            2 -> {StockViewHelper.startCommonActWithTitle(item.title, 10013)
                            }
                            3 -> {StockViewHelper.startCommonActWithTitle(item.title, 1010)
                            }
                            4 -> {StockViewHelper.startCommonActWithTitle(item.title, 10014)
                            }
                        }
                    }
                }
                1005 -> {
                    when (index) {
                        // The title here comes from fixed string resources instead of item.title,
                        // so the screen title does not depend on the text of the tapped row.
                        0 -> StockViewHelper.startCommonActWithTitle(R.string.quabetec_title_hk, 10051)
                        1 -> StockViewHelper.startCommonActWithTitle(R.string.quabetec_title_us, 10052)
                        2 -> StockViewHelper.startCommonActWithTitle(R.string.quabetec_title_shsz, 10053)
                    }
                }
                1008 -> {  //股票轉倉
                    // Every row in this section needs a login. When logged out, the login prompt
                    // is shown on the current activity and no screen is opened or remembered.
                    if (!fragment.isLoggedIn) {
                        AppFacade.showLoginOrLogoutPop(AuxiliaryUtil.getCurActivity())
                        return
                    }
                    when (index) {
                        0 -> {
                            StockViewHelper.startCommonActWithTitle(item.title, 10081)
                        }
                        1 -> {
                            StockViewHelper.startCommonActWithTitle(item.title, 10082)
                        }
                        2 -> {
                            StockViewHelper.startCommonActWithTitle(item.title, 10084)
                        }
                        3 -> {
                            StockViewHelper.startCommonActWithTitle(item.title, 10083)
                        }
                    }
                }
                1017 -> {  // 投诉
                    when (index) {
                        0 -> {
                            StockViewHelper.startCommonActWithTitle(
                                CommonUtils.getString(R.string.com_talrotia_chatlive),
                                10171
                            )
                        }
                        1 -> {
                            // ACTION_SENDTO with a mailto: URI limits the chooser to apps that
                            // handle email. The address comes from a string resource, and the
                            // subject and body are sent empty.
                            val emailIntent = Intent(
                                Intent.ACTION_SENDTO,
                                Uri.parse("mailto:${CommonUtils.getString(R.string.com_talrotia_complaint_email)}")
                            )
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "")
                            emailIntent.putExtra(Intent.EXTRA_TEXT, "")
                            fragment.startActivity(
                                Intent.createChooser(
                                    emailIntent,
                                    CommonUtils.getString(R.string.com_talrotia_complaint_way)
                                )
                            )
                        }
                        2 -> {
                            val context = fragment.context ?: return
                            // Any "(+852)" text in the resource is removed and "+852" is put in
                            // front. For example, "(+852) 1234 5678" becomes "+852 1234 5678",
                            // which dialPhoneNumber later sends as "tel:+85212345678". A number
                            // without that text still gets the prefix.
                            var number = AuxiliaryUtil.getString(R.string.com_talrotia_complaint_phonenumber)
                            number = number.replace("(+852)", "")
                            number = "+852$number"
                            val finalNumber = number
                            // The block runs with the dialog builder as its receiver, so this is
                            // passed to showHotlineDialog to fill in the title, message and
                            // buttons.
                            BaseMessageDialog.showTwinButtonMessageDialog(context) {
                                showHotlineDialog(context, finalNumber, this)
                            }
                        }
                        3 -> {
                            StockViewHelper.startCommonActWithTitle(R.string.com_talrotia_cancel_account, 10172)
                        }
                    }
                }
                10024 -> {
                    if (fragment.isLoggedIn){
                        when (index) {
                            0 -> {
                                StockViewHelper.startCommonActWithTitle(item.title, 100240)
                            }
                            1 -> {
                                StockViewHelper.startCommonActWithTitle(item.title, 100241)
                            }
                            2 -> {
                                StockViewHelper.startCommonActWithTitle(item.title, 101415)
                            }
                        }
                    }else{
                        // Logged out, the list comes from com_talrotia_fee_promotion_b4, so index 0
                        // opens 100241 rather than 100240.
                        when (index) {
                            0 -> {
                                StockViewHelper.startCommonActWithTitle(item.title, 100241)
                            }
                            1 -> {
                                StockViewHelper.startCommonActWithTitle(item.title, 100242)
                            }
                        }
                    }
                }
                10112 -> {
                    when (index) {
                        0 -> {
                            StockViewHelper.startCommonActWithTitle(item.title, 10121)
                        }
                        1 -> {
                            StockViewHelper.startCommonActWithTitle(item.title, 10123)
                        }
                    }
                }
                10123 -> {
                    when (index) {
                        0 -> {
                            StockViewHelper.startCommonActWithTitle(item.title, 3001)
                        }
                        1 -> {
                            StockViewHelper.startCommonActWithTitle(item.title, 10065)
                        }
                        2 -> {
                            StockViewHelper.startCommonActWithTitle(item.title, 10083)
                        }
                        3 -> {
                            StockViewHelper.startCommonActWithTitle(item.title, 2007)
                        }
                    }
                }
                100610 -> {
                    when (index) {
                        0 -> {
                            if (fragment.isLoggedIn) {
                                StockViewHelper.startCommonActWithTitle(R.string.edda_title_in, 21002)
                            } else {
                                // When logged out, the target (the flag, the title and type 21002)
                                // is written to StockViewHelper's pending-jump fields before the
                                // login prompt is shown, instead of opening the screen directly.
                                // All four fields are set together.
                                StockViewHelper.pendingJump = true
                                StockViewHelper.pendingJumpWithTitle = true
                                StockViewHelper.pendingJumpTitle = CommonUtils.getString(R.string.edda_title_in)
                                StockViewHelper.pendingJumpType = 21002
                                AppFacade.showLoginOrLogoutPop(AuxiliaryUtil.getCurActivity())
                            }
                        }
                        1 -> StockViewHelper.startCommonActWithTitle(R.string.trade_portfolio_deposit, 10061)
                        2 -> StockViewHelper.startCommonActWithTitle(R.string.com_talrotia_deposit_way, 10066)
                    }
                }
                100620 -> {
                    if (!fragment.isLoggedIn) {
                        StockViewHelper.pendingJump = true
                        StockViewHelper.pendingJumpWithTitle = true
                        // The pending title is taken from the list that is shown, through
                        // getOrNull, so an index outside the list stores an empty title instead of
                        // throwing. Indexes 0 and 1 pick 10063 or 10064 as the pending type.
                        StockViewHelper.pendingJumpTitle = dataList.getOrNull(index)?.title ?: ""
                        when (index) {
                            0 -> {
                                StockViewHelper.pendingJumpType = 10063
                            }
                            1 -> {
                                StockViewHelper.pendingJumpType = 10064
                            }
                        }
                        AppFacade.showLoginOrLogoutPop(AuxiliaryUtil.getCurActivity())
                        return
                    }
                    when (index) {
                        0 -> {
                            StockViewHelper.startCommonActWithTitle(item.title, 10063)
                        }
                        1 -> {
                            StockViewHelper.startCommonActWithTitle(item.title, 10064)
                        }
                    }
                }
                1013 -> {
                    when (index) {
                        0 -> {
                            StockViewHelper.startCommonActWithTitle(item.title, 10139)
                        }
                        1 -> {
                            StockViewHelper.startCommonActWithTitle(item.title, 101311)
                        }
                        2 -> {
                            StockViewHelper.startCommonActWithTitle(item.title, 10133)
                        }
                        3 -> {
                            StockViewHelper.startCommonActWithTitle(item.title, 10132)
                        }
                        4 -> {
                            StockViewHelper.startCommonActWithTitle(item.title, 10140)
                        }
                    }
                }
                1014 -> {
                    when (index) {
                        0 -> {
                            StockViewHelper.startCommonActWithTitle(item.title, 10141)
                        }
                        1 -> {
                            StockViewHelper.startCommonActWithTitle(item.title, 10142)
                        }
                        else -> {
                            // Every position from 2 upward opens 10143, so extra entries in the
                            // calculator array all lead to the same screen.
                            StockViewHelper.startCommonActWithTitle(item.title, 10143)
                        }
                    }
                }
                10081 -> {  //股票转入
                    // The same rule as section 1008 applies: no login means a prompt and an early
                    // return. The 10082 branch below repeats this pattern.
                    if (!fragment.isLoggedIn) {
                        AppFacade.showLoginOrLogoutPop(AuxiliaryUtil.getCurActivity())
                        return
                    }
                    when (index) {
                        0 -> {
                            StockViewHelper.startCommonActWithTitle(item.title, 100811)
                        }
                        1 -> {
                            StockViewHelper.startCommonActWithTitle(item.title, 100812)
                        }
                    }
                }
                10082 -> {
                    if (!fragment.isLoggedIn) {
                        AppFacade.showLoginOrLogoutPop(AuxiliaryUtil.getCurActivity())
                        return
                    }
                    when (index) {
                        0 -> {
                            StockViewHelper.startCommonActWithTitle(item.title, 100821)
                        }
                        1 -> {
                            StockViewHelper.startCommonActWithTitle(item.title, 100822)
                        }
                    }
                }
            }
        }

        // Fills the builder supplied by showTwinButtonMessageDialog. The message places
        // phoneNumber into the phone_call format string, the left button only closes the dialog,
        // and the right button dials.
        private fun showHotlineDialog(
            context: Context,
            phoneNumber: String,
            builder: TwinButtonMessageDialog.Builder
        ) {
            builder.setTitle(R.string.phone_hotline)
            builder.setMessage(context.getString(R.string.phone_call, phoneNumber))
            builder.setButtonLeft(R.string.phone_no)
            builder.setButtonRight(R.string.phone_yes) { dialPhoneNumber(phoneNumber, it) }
        }

        private fun dialPhoneNumber(phoneNumber: String, view: View) {
            // Spaces are removed before the tel: URI is built. If intentManager is null, the safe
            // call skips dialing and nothing happens.
            PushRegistry.intentManager?.dialPhone(
                Uri.parse("tel:${phoneNumber.replace(" ", "")}")
            )
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // listType must be set here, before onViewCreated runs, because buildItems and the click
        // routing both read it.
        val view = inflater.inflate(R.layout.com_talrotia_more_item_fragment, container, false)
        // A missing argument bundle gives 0, which matches no section, so the list stays empty.
        listType = arguments?.getInt("type") ?: 0
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recycleView: RecyclerView = view.findViewById(R.id.recycler_view)
        // The divider is added once per view creation. The list itself is rebuilt from resources
        // each time the view is recreated.
        recycleView.addItemDecoration(DividerItemDecoration(view.context, 1.0f))

        // The same dataList instance is given to the adapter and captured by the click lambda.
        // This means handleItemClick sees exactly the rows on screen when it looks up a title by
        // index.
        val dataList = buildItems(view.context, listType)
        // The callback goes to the static handleItemClick with this fragment passed in explicitly.
        // The fragment is needed for listType, isLoggedIn, context and startActivity.
        val adapter = ItemAdapter(view.context) { index, item ->
            handleItemClick(this, dataList, index, item)
        }
        adapter.setDataList(dataList)
        recycleView.adapter = adapter
    }


    /**
     * Builds the rows for one section code, mostly by turning a string array resource into
     * MoreItem objects. Some sections add icons by position or pass a third constructor flag. Any
     * code not listed returns an empty list.
     */
    private fun buildItems(context: Context, type: Int): List<MoreItem> {
        // This counter is used only by section 100610. Its map lambda increments it once per
        // element, so it acts as a position index there.
        var imgIndex = 0

        // helper：簡化資源讀取 & MoreItem 構造
        fun array(resId: Int) = context.resources.getStringArray(resId)

        // Builds items with only a title. Sections that need icons or the third argument construct
        // MoreItem directly instead.
        fun Array<String>.mapToMoreItem() =
            map { MoreItem(it) }

        return when (type) {

            // market info
            999 -> {
                // Titles and icons are two parallel lists of the same length in each branch.
                // Position i takes the title from resIds[i] and the icon from imgArr[i].
                if (isLoggedIn) {
                    val resIds: List<Int>
                    val imgArr: IntArray
                    if (ConfigurationUtils.isHkQuoteTypeSs()) {
                        resIds = listOf(
                            R.string.com_talrotia_market_news,
                            R.string.com_talrotia_price_alert,
                            R.string.com_talrotia_account_message,
                            R.string.com_talrotia_promotion_message,
                            R.string.com_talrotia_important_message
                        )
                        imgArr = intArrayOf(
                            R.drawable.icon_market_info,
                            R.drawable.icon_stock_remind,
                            R.drawable.icon_account_message,
                            R.drawable.icon_promotion,
                            R.drawable.icon_important_message
                        )
                    } else {
                        resIds = listOf(
                            R.string.com_talrotia_market_news,
                            R.string.com_talrotia_account_message,
                            R.string.com_talrotia_promotion_message,
                            R.string.com_talrotia_important_message
                        )
                        imgArr = intArrayOf(
                            R.drawable.icon_market_info,
                            R.drawable.icon_account_message,
                            R.drawable.icon_promotion,
                            R.drawable.icon_important_message
                        )
                    }
                    // getOrNull keeps the mapping from throwing if the icon array were shorter
                    // than the title list. Such a row would simply get a null icon.
                    resIds.map { context.getString(it) }.mapIndexed { index, title ->
                        MoreItem(title, imgArr.getOrNull(index))
                    }
                } else {
                    // The single logged-out row lines up with the index 0 case in handleItemClick
                    // for section 999.
                    listOf(MoreItem(context.getString(R.string.com_talrotia_market_news), R.drawable.icon_market_info))
                }
            }

            // 關於etnet
            1001 ->
                array(R.array.com_talrotia_about_us).mapToMoreItem()

            1005 -> {
                when (LoginUtil.isGameServer()){
                    true ->{
                        array(R.array.com_talrotia_quabetec_stock_game).mapToMoreItem()

                    }
                    else ->{
                        array(R.array.com_talrotia_quabetec_stock).mapToMoreItem()

                    }
                }

            }

            // 股票轉倉
            1008 -> {
                // Every row from the main transfer array gets true as the third MoreItem argument.
                // The appended history row uses the constructor defaults, so the list is one entry
                // longer than the array.
                val list = array(R.array.com_talrotia_stocks_transfer_main).map { MoreItem(it, null, true) }
                list + MoreItem(context.getString(R.string.trade_portfolio_order_Stock_History))
            }

            1017 -> {
                // There are four icons in the order online, email, phone and account delete. These
                // match positions 0 to 3 in the 1017 click branch, and any array entry past the
                // fourth has no icon.
                val imgArr = intArrayOf(R.drawable.icon_more_complaint_online, R.drawable.icon_more_complaint_email, R.drawable.icon_more_complaint_phone, R.drawable.icon_more_account_delete)
                array(R.array.com_talrotia_complaint_way).mapIndexed { index, item ->
                    MoreItem(item, imgArr.getOrNull(index))
                }

            }

            // 費用優惠
            10024 -> {
                // The array depends on login state, which is why the logged-out click mapping for
                // 10024 starts one screen code further along.
                val keyRes = if (isLoggedIn) R.array.com_talrotia_fee_promotion else R.array.com_talrotia_fee_promotion_b4
                array(keyRes).mapToMoreItem()
            }

            10112 -> {
                // Only the first row gets false as the third argument; every later row gets true.
                array(R.array.com_talrotia_statement_message).mapIndexed { index, item ->
                    MoreItem(item, null, index != 0)
                }
            }

            10123 ->
                array(R.array.com_talrotia_statement_message_account_record).mapToMoreItem()

            // 存取款方式
            100610 ->
                array(R.array.array_cash_in).map { title ->
                    val icon = when (imgIndex++) {
                        // Positions 0, 1 and 2 get fixed icons, in the same order as the 100610
                        // click branch. A fourth or later entry gets a null icon.
                        0 -> R.drawable.edda_transfer
                        1 -> R.drawable.portfolio_depositmoney
                        2 -> R.drawable.ic_deposit_way
                        else -> null
                    }
                    MoreItem(title, icon)
                }

            // 資金轉賬
            100620 -> {
                // There are two icons, for positions 0 and 1, matching the two screen codes 10063
                // and 10064 used when a row in this section is tapped.
                val imgArr = intArrayOf(R.drawable.portfolio_internaltransaction, R.drawable.portfolio_currencyexchange)
                array(R.array.array_transfer).mapIndexed { index, item ->
                    MoreItem(item, imgArr.getOrNull(index))
                }
            }

            1013 -> array(R.array.com_talrotia_my_account).mapToMoreItem()

            1014 -> {
                array(R.array.com_talrotia_Comm_Cal).mapToMoreItem()
            }

            // 股票转入
            10081 ->
                array(R.array.com_talrotia_stocks_transfer_deposits).mapToMoreItem()
            // 股票转出
            10082 ->
                array(R.array.com_talrotia_stocks_transfer_withdraw).mapToMoreItem()

            else -> emptyList()
        }
    }

    /**
     * Left empty: the list is built entirely from resources in onViewCreated, so a manual or
     * automatic refresh has nothing to request.
     */
    override fun sendRequest(isManualRefresh: Boolean) {
    }


    /**
     * Nothing is updated from messages, because no request is ever sent that could reply to this
     * fragment.
     */
    override fun _refreshUI(msg: Message) {
    }

}
