/*
 * Shows a cash in/out menu built from a string array, with icons and nested sub-items, and turns
 * taps into activity launches only when the fragment was created with type 1006. newInstance
 * stores the type in the arguments, onCreateView reads it back into the type field, and
 * onViewCreated then builds the list, its adapter and its click listener, so the field is set
 * before the view is wired up. Taps go through the static onItemClicked, which checks login state
 * and the main activity's more popup before launching anything. Both loadItems and onItemClicked
 * rely on the same array order.
 */
package app.tormetor

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import app.tormetor.MenuAdapter.MenuItem.StringDataWrapper
import app.tormetor.MenuAdapter.SubItem.StringResDataSubWrapper
import app.tormetor.MenuAdapter.SubItem.StringDataSubWrapper
import app.core.AppFacade
import com.dorravio.android.talrotia.MainActivity
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.navigation.AfterLoginLandingUtil
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.components.MyListView
import com.talrotia.library.external.utils.AuxiliaryUtil
import com.talrotia.library.mq.basefragments.RefreshContentFragment

class TormeTorFragment : RefreshContentFragment() {
    private var type = 0 // 0: 默认, 1006: tormeTor

    companion object {
        @JvmStatic
        fun newInstance(type: Int): TormeTorFragment {
            val fragment = TormeTorFragment()
            val args = Bundle()
            args.putInt("type", type)
            fragment.arguments = args
            return fragment
        }

        private fun onItemClicked(
            fragment: TormeTorFragment,
            mStrings: Array<String>?,
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) {
            // Positions below follow the order of R.array.com_talrotia_cash_in_out; reordering that
            // array means updating both this and loadItems.
            if (fragment.type == 1006) {
                // When not logged in, AfterLoginToTormeTor is recorded as the landing target
                // before the login or logout popup is shown, and nothing is launched.
                if (!CommonUtils.loginOn) {
                    AfterLoginLandingUtil.setAfterLoginLandingObject(AfterLoginLandingUtil.Landing.AfterLoginToTormeTor)
                    AppFacade.showLoginOrLogoutPop(AuxiliaryUtil.getCurActivity())
                } else if (AuxiliaryUtil.getMainActivity() != null) {
                    // While the main activity's more popup is open, a tap only closes it and
                    // switches the main menu to 2, and the tapped item is not opened.
                    if (AuxiliaryUtil.getMainActivity() is MainActivity
                        && (AuxiliaryUtil.getMainActivity() as? MainActivity)?.isMorePopShowing == true
                    ) {
                        (AuxiliaryUtil.getMainActivity() as? MainActivity)?.dismissMorePop()
                        (AuxiliaryUtil.getMainActivity() as? MainActivity)?.changeMainMenu(2)
                    } else {
                        // The title is set for every position, including 0 and 2, which launch
                        // nothing in the when below.
                        StockViewHelper.commonActTitle = mStrings?.get(position)
                        // For example, a tap on position 3 sets the title to the fourth array
                        // entry and starts the activity for 10065.
                        when (position) {
                            1 -> StockViewHelper.startCommonAct(10062) // 提取現金
                            3 -> StockViewHelper.startCommonAct(10065) // 現金存入歷史
                            4 -> StockViewHelper.startCommonActWithTitle(R.string.com_talrotia_deposit_way, 10066) // 存入方式
                        }
                    }
                }
            }
        }
    }

    override fun sendRequest(isManualRefresh: Boolean) {

    }

    override fun _refreshUI(msg: Message) {
    }

    /**
     * Builds one wrapper per entry of com_talrotia_cash_in_out and picks the icon and sub-items by
     * index. Entries past index 4 get a null icon and no sub-items.
     */
    private fun loadItems(context: Context): List<StringDataWrapper> {
        return context.resources.getStringArray(R.array.com_talrotia_cash_in_out).mapIndexed { index, s ->
            val icon = when(index) {
                0 -> R.drawable.menu_depositmoney // 存入
                1 -> R.drawable.portfolio_withdrawmoney // 提取
                2 -> R.drawable.transfer // 轉賬
                3 -> R.drawable.portfolio_moneyhistory  // 歷史
                4 -> R.drawable.ic_deposit_way  // 存入方式
                else -> null
            }
            // Only indices 0 and 2 are marked as having children, which matches the two branches
            // below that build sub-items.
            val hasChildren = index == 0 || index == 2
            val subItems = when (index) {
                0 -> {
                    // The second entry passes actType by name and leaves out the third argument.
                    listOf(
                        StringResDataSubWrapper(
                            R.string.edda_cashin_title,
                            R.drawable.edda_transfer,
                            R.string.edda_title_in,
                            21002
                        ),
                        StringResDataSubWrapper(
                            R.string.trade_portfolio_deposit,
                            R.drawable.portfolio_depositmoney,
                            actType = 10061
                        )
                    )
                }
                // Sub-items come from array_transfer. Only its first two entries get an icon and a
                // non-zero actType, and any others get null and 0.
                2 -> {
                    context.resources.getStringArray(R.array.array_transfer)
                        .mapIndexed { index2, s2 ->
                            StringDataSubWrapper(
                                s2,
                                when(index2) {
                                    0 -> R.drawable.portfolio_internaltransaction // 账户间转账
                                    1 -> R.drawable.portfolio_currencyexchange
                                    else -> null
                                },
                                actType = when(index2) {
                                    0 -> 10063
                                    1 -> 10064
                                    else -> 0
                                }
                            )
                        }
                }
                else -> null
            }
            // For example, with five entries, index 2 yields a wrapper with the transfer icon,
            // hasChildren true and one sub-item per array_transfer entry.
            StringDataWrapper(s, icon, hasChildren, subItems)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.layout_cash_in_out_fragment, container, false)
        // Bundle.getInt returns 0 for a missing key, so the fallback only covers absent arguments.
        // Either way, type 0 makes onItemClicked do nothing.
        type = arguments?.getInt("type") ?: 0
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reads the theme's list line color and falls back to gray if the attribute does not
        // resolve. The TypedArray is recycled as soon as the color is read.
        val styledAttributes = view.context.obtainStyledAttributes(intArrayOf(R.attr.com_talrotia_more_list_line))
        val lineColor = styledAttributes.getColor(0, Color.GRAY)
        styledAttributes.recycle()
        val more_list = view.findViewById<MyListView>(R.id.more_list).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            // Stays null unless type is 1006, which is also the only type onItemClicked acts on.
            val mStringsTormeTor =
                if (type == 1006) AuxiliaryUtil.getArray(
                    R.array.com_talrotia_cash_in_out
                ) else null
            adapter = MenuAdapter(
                view.context,
                loadItems(view.context),
                lineColor
            )
            // The fragment is passed in explicitly because onItemClicked lives in the companion
            // and reads the type field through it.
            setOnItemClickListener { parent, view, position, id ->
                onItemClicked(this@TormeTorFragment, mStringsTormeTor, parent, view, position, id)
            }
            setOnMeasure(false)
        }
    }
}
