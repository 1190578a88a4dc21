/*
 * Shows a menu screen whose items load in the background and open a web page, a phone dialog or a
 * video player when tapped. onCreateView inflates the binding. onViewCreated wires the back button
 * and a MenuAdapter, shows the progress bar, then starts an IO coroutine. That coroutine calls
 * MenuLoader.parseMenuList and, on the main thread, hands the "FinTV" list to the adapter and
 * hides the bar. The click handlers sit in the companion object and take the fragment as an
 * explicit argument.
 */
package app.menu

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.BsTvChannelMainBinding
import app.chart.PushRegistry
import app.menudata.BsTvMenuItemData
import quote.QuoteItem
import app.ui.DividerItemDecoration
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.screen.tv.BsTvStreamingActivity
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.mq.basefragments.BaseFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ui.dialog.BaseMessageDialog
import ui.dialog.TwinButtonMessageDialog

class ChannelFragment : BaseFragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the view
     * exists.
     */
    private var binding: BsTvChannelMainBinding? = null

    override fun _refresh(dataStructList: List<QuoteItem>?) {
    }

    override fun _refreshUI(msg: Message) {
    }

    /**
     * Throws if read outside the view lifetime, so it is used only from onViewCreated.
     */
    private val getBinding get() = binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = BsTvChannelMainBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    companion object {
        /**
         * Only the right button dials. The left button just closes the dialog.
         */
        private fun showCallConfirmDialog(view: View, phoneNumber: String, builder: TwinButtonMessageDialog.Builder) {
            builder.setTitle(R.string.phone_hotline).setMessage(
                view.context.getString(R.string.phone_call, phoneNumber)
            ).setButtonLeft(R.string.phone_no).setButtonRight(R.string.phone_yes) {
                dialHotline(phoneNumber)
            }
        }

        private fun dialHotline(phoneNumber: String) {
            PushRegistry.intentManager?.apply {
                // Spaces are stripped before the URI is built, so "+852 1234 5678" becomes
                // "tel:+85212345678".
                dialPhone(Uri.parse("tel:" + phoneNumber.replace(" ", "")))
            }
        }

        private fun onBackClicked(fragment: ChannelFragment, @Suppress("UNUSED_PARAMETER") view: View) {
            StockViewHelper.setGAevent("Back", "Back_button")
            // Finishes the host activity, which closes the whole screen rather than just this
            // fragment.
            fragment.activity?.apply {
                finish()
            }
        }

        private fun onMenuItemClicked(
            fragment: ChannelFragment,
            view: View,
            bsTvMenuItemData: BsTvMenuItemData,
        ) {
            val type = bsTvMenuItemData.type
            var value = bsTvMenuItemData.value
            // A type other than these three does nothing.
            when (type) {
                "page" -> {
                    val intent = Intent(Intent.ACTION_VIEW)
                    // A page item with a null value throws here.
                    intent.data = Uri.parse(value!!)
                    fragment.startActivity(intent)
                }

                "phone" -> {
                    // With no activity in CommonUtils.currentActivity, the phone item does nothing.
                    val activity = CommonUtils.currentActivity ?: return
                    // An 8-digit number is shown as two groups of four digits
                    value = if (value!!.length == 8) {
                        val p1 = value.substring(0, 4)
                        val p2 = value.substring(4, 8)
                        " $p1 $p2"
                    } else {
                        value
                    }
                    // "(+852)" is removed before the prefix is added, so the code is never
                    // doubled. For example, "12345678" becomes " 1234 5678" and then "+852 1234
                    // 5678".
                    val phoneNumber = "+852" + value.replace("(+852)", "")

                    BaseMessageDialog.showTwinButtonMessageDialog(activity) {
                        showCallConfirmDialog(view, phoneNumber, this)
                    }
                }

                "video" -> {
                    // Starts the player from the current activity rather than from the fragment,
                    // and passes the item's value as the "url" extra.
                    val context = CommonUtils.currentActivity ?: return
                    val intent = Intent(context, BsTvStreamingActivity::class.java)
                    intent.putExtra("url", value)
                    context.startActivity(intent)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getBinding.back.setOnClickListener {
            onBackClicked(this, it)
        }

        val adapter =
            MenuAdapter(onItemClicked = { bsTvMenuItemData -> onMenuItemClicked(this, view, bsTvMenuItemData) })
        getBinding.recyclerView.adapter = adapter
        getBinding.recyclerView.addItemDecoration(
            DividerItemDecoration(
                view.context, 1f
            )
        )
        getBinding.progressBar.visibility = View.VISIBLE

        // This scope is not tied to the fragment. Its main-thread block may run after
        // onDestroyView, so it reaches the progress bar through the nullable field.
        CoroutineScope(Dispatchers.IO).launch {
            val data = MenuLoader.parseMenuList()
            withContext(Dispatchers.Main) {
                // A missing "FinTV" key gives an empty list, which clears the adapter.
                adapter.setData(data["FinTV"] ?: listOf())
                binding?.progressBar?.visibility = View.GONE
            }
        }
    }
}
