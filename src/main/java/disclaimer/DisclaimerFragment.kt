/*
 * Base screen that puts one disclaimer string, supplied by a subclass through getDisclaimer, into
 * a text view. The binding is created in onCreateView, filled in onViewCreated and cleared in
 * onDestroyView, so getBinding works only between those calls. Each resume passes "Disclaimer" to
 * StockViewHelper.setGAscreen.
 */
package disclaimer

import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.DisclaimerFragmentBinding
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.mq.basefragments.RefreshContentFragment

abstract class DisclaimerFragment : RefreshContentFragment() {
    /**
     * Called from onViewCreated, so an implementation can use getString on the attached context.
     */
    protected abstract fun getDisclaimer():String

    private var binding: DisclaimerFragmentBinding? = null
    protected fun getBinding() = binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DisclaimerFragmentBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }



    override fun onResume() {
        super.onResume()
        StockViewHelper.setGAscreen("Disclaimer")
    }

    override fun _refreshUI(msg: Message) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getBinding().disclaimerText.text = getDisclaimer()
    }

    override fun sendRequest(isManualRefresh: Boolean) {}
}
