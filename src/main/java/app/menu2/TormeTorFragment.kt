/*
 * Shows a list of cash-in and cash-out menu entries built from a string array resource.
 * newInstance stores a type in the arguments, and onCreateView reads it back before onViewCreated
 * builds the items, sets the adapter and installs the click handler. Clicks act only when type is
 * 1006. Then a logged-out user gets a landing marker and the login popup. A logged-in user either
 * has the main activity's more popup closed, or gets a common activity opened for the clicked
 * position.
 */
package app.menu2

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.core.AppFacade
import com.dorravio.android.talrotia.MainActivity
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.navigation.AfterLoginLandingUtil
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.components.MyListView
import com.talrotia.library.external.utils.AuxiliaryUtil
import com.talrotia.library.mq.basefragments.RefreshContentFragment

class TormeTorFragment : RefreshContentFragment() {

    /**
     * Defaults to 0 when no argument is given, and only 1006 enables the click actions and the csb
     * titles.
     */
    private var type: Int = 0

    companion object {
        @JvmStatic
        fun newInstance(type: Int): TormeTorFragment {
            return TormeTorFragment().apply {
                arguments = Bundle().apply { putInt("type", type) }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.layout_cash_in_out_fragment, container, false)
        // Read here so the value is set before onViewCreated checks it for csb and the click
        // handler.
        type = arguments?.getInt("type", 0) ?: 0
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Resolves the themed list line colour, falling back to gray, and recycles the TypedArray
        // once the colour is read.
        val tintArr = view.context.obtainStyledAttributes(intArrayOf(R.attr.com_talrotia_more_list_line))
        val tint = tintArr.getColor(0, Color.GRAY)
        tintArr.recycle()

        val listView = view.findViewById<MyListView>(R.id.more_list)
        // -1 is MATCH_PARENT, so the list fills its parent in both directions.
        listView.layoutParams = LinearLayout.LayoutParams(-1, -1)
        // csb holds the titles indexed by click position. It is null for any other type, but
        // clicks do nothing then anyway.
        val csb = if (type == 1006) {
            AuxiliaryUtil.getArray(R.array.com_talrotia_cash_in_out)
        } else {
            null
        }
        listView.setAdapter(MenuAdapter(view.context, buildItems(view.context), tint))
        listView.setOnItemClickListener { _, _, position, _ ->
            if (type == 1006) {
                if (!CommonUtils.loginOn) {
                    AfterLoginLandingUtil.setAfterLoginLandingObject(AfterLoginLandingUtil.Landing.AfterLoginToTormeTor)
                    AppFacade.showLoginOrLogoutPop(AuxiliaryUtil.getCurActivity())
                } else {
                    if (AuxiliaryUtil.getMainActivity() != null) {
                        // An open "more" popup is closed and the main menu switched instead of opening the item
                        if (AuxiliaryUtil.getMainActivity() is MainActivity && (AuxiliaryUtil.getMainActivity() as? MainActivity)?.isMorePopShowing == true) {
                            (AuxiliaryUtil.getMainActivity() as? MainActivity)?.dismissMorePop()
                            (AuxiliaryUtil.getMainActivity() as? MainActivity)?.changeMainMenu(2)
                        } else {
                            StockViewHelper.commonActTitle = csb?.get(position)
                            // Positions 0 and 2 fall through here with only the title set.
                            // buildItems gives those two items the true flag and their own row
                            // lists.
                            when (position) {
                                1 -> {
                                    StockViewHelper.startCommonAct(10062)
                                }
                                3 -> {
                                    StockViewHelper.startCommonAct(10065)
                                }
                                4 -> {
                                    // This case passes an explicit string resource as the title
                                    // along with act code 10066.
                                    StockViewHelper.startCommonActWithTitle(R.string.com_talrotia_deposit_way, 10066)
                                }
                            }
                        }
                    }
                }
            }
        }
        listView.setOnMeasure(false)
    }

    /**
     * Maps each string of the same array that csb uses, so list positions line up with csb
     * indices. Indices 0 to 4 get icons and any later index gets null. Only indices 0 and 2 get
     * the true flag and a row list, and every other index gets null rows.
     */
    private fun buildItems(context: Context): List<MenuAdapter.MenuItem2.StringMenuItem> {
        return context.resources.getStringArray(R.array.com_talrotia_cash_in_out).mapIndexed { index, item ->
            MenuAdapter.MenuItem2.StringMenuItem(item, when (index) {
                0 -> R.drawable.menu_depositmoney
                1 -> R.drawable.portfolio_withdrawmoney
                2 -> R.drawable.transfer
                3 -> R.drawable.portfolio_moneyhistory
                4 -> R.drawable.ic_deposit_way
                else -> null
            }, index == 0 || index == 2, when (index) {
                // Two fixed rows: one for EDDA with act 21002, and one for portfolio deposit with
                // act 10061 passed by name.
                0 -> listOf(
                    MenuAdapter.RowData.IntRowData(R.string.edda_cashin_title, R.drawable.edda_transfer, R.string.edda_title_in, 21002),
                    MenuAdapter.RowData.IntRowData(R.string.trade_portfolio_deposit, R.drawable.portfolio_depositmoney, act = 10061)
                )
                // The inner index shadows the outer one and counts entries of array_transfer.
                // Entry 0 maps to act 10063 and entry 1 to act 10064, while a third entry would
                // get a null icon and act 0.
                2 -> context.resources.getStringArray(R.array.array_transfer).mapIndexed { index, item ->
                    MenuAdapter.RowData.StringRowData(item, when (index) {
                        0 -> R.drawable.portfolio_internaltransaction
                        1 -> R.drawable.portfolio_currencyexchange
                        else -> null
                    }, act = when (index) {
                        0 -> 10063
                        1 -> 10064
                        else -> 0
                    })
                }
                else -> null
            })
        }
    }

    override fun sendRequest(isManualRefresh: Boolean) {

    }

    override fun _refreshUI(msg: Message) {

    }


}
