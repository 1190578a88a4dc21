/*
 * Screen that loads a menu off the main thread and lists its FinTV entries. Tapping an entry acts
 * on it according to its type. onCreateView creates the binding, onViewCreated wires the back
 * button, the adapter and the background load, and onDestroyView drops the binding. A video entry
 * opens the streaming activity with its value as the url, a page entry opens its value as a link,
 * and a phone entry asks for confirmation before dialling a +852 number.
 */
package app.tv.menu

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.TvChannelMainBinding
import app.common.keyvalue.KeyValue
import app.decoration.SpacingItemDecoration
import quote.QuoteItem
import ui.dialog.BaseMessageDialog
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.screen.tv.BsTvStreamingActivity
import com.talrotia.library.android.util.CommonUtils
import app.chart.PushRegistry
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.mq.basefragments.BaseFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TvChannelFragment : BaseFragment() {

    companion object {

    }

    private var binding: TvChannelMainBinding? = null
    /**
     * Throws when read while binding is null, that is, before onCreateView or after onDestroyView.
     */
    private val getBinding: TvChannelMainBinding
        get() = binding!!

    override fun _refreshUI(msg: Message) {

    }

    override fun _refresh(dataStructList: List<QuoteItem>?) {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = TvChannelMainBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding lets the view be released. Code that may run after this point must
        // use binding rather than getBinding.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getBinding.back.setOnClickListener {
            StockViewHelper.setGAevent("Back", "Back_button")
            activity?.finish()
        }



        val onMenuClick: (KeyValue) -> Unit = onMenuClick@{ item ->
            when (item.type) {
                "video" -> {
                    // Nothing is opened when no current activity is available.
                    CommonUtils.currentActivity?.let { activity ->
                        val intent = Intent(activity, BsTvStreamingActivity::class.java).apply {
                            putExtra("url", item.value)
                        }
                        activity.startActivity(intent)
                    }
                }

                "page" -> {
                    // The entry value is parsed as a URI and opened with ACTION_VIEW from the
                    // fragment.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(item.value))
                    startActivity(intent)
                }

                "phone" -> {
                    // Returns from the lambda only, so no dialog is shown when there is no current
                    // activity.
                    val activity = CommonUtils.currentActivity ?: return@onMenuClick
                    // An 8-character value such as 12345678 becomes " 1234 5678" for display.
                    // Values of other lengths are kept as given, and any "(+852)" text is then
                    // removed.
                    val messagePhoneNumber = item.value.let { number ->
                        if (number.length == 8) {
                            " ${number.substring(0, 4)} ${number.substring(4, 8)}"
                        } else number
                    }.replace("(+852)", "")
                    // The dial string drops all spaces, so " 1234 5678" yields "+85212345678".
                    val phoneNumber = "+852$messagePhoneNumber".replace(" ", "")
                    BaseMessageDialog.showTwinButtonMessageDialog(activity) {
                        setTitle(R.string.phone_hotline)
                            .setMessage(view.context.getString(R.string.phone_call, "+852$messagePhoneNumber"))
                            .setButtonLeft(R.string.phone_no)
                            .setButtonRight(R.string.phone_yes, { view ->
                                PushRegistry.intentManager?.dialPhone(Uri.parse("tel:$phoneNumber"))
                            })
                    }
                }
            }
        }

        val adapter = MenuAdapter(onMenuClick)
        getBinding.recyclerView.adapter = adapter


        getBinding.recyclerView.addItemDecoration(
            SpacingItemDecoration(view.context, 1f))

        getBinding.progressBar.visibility = View.VISIBLE
        // This scope is not tied to the fragment's lifecycle, so the load can finish after the
        // view is gone. That is why the UI update below goes through the nullable binding.
        CoroutineScope(Dispatchers.IO).launch {
            val menuItems = MenuListParser.parseMenuList()

            // Switch back to the Main thread to update the UI
            withContext(Dispatchers.Main) {
                // Only the FinTV group of the parsed map is shown. If that key is absent, the list
                // is emptied.
                adapter.setData(menuItems["FinTV"] ?: listOf())
                binding?.progressBar?.visibility = View.GONE
            }
        }
    }
}
