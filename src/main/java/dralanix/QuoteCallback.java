/*
 * Receives polled quote replies for the fragment's non-streaming codes. handleQuoteData runs every
 * struct in the queue through the fragment's handleQuoteStruct, which fills one shared map. It
 * then posts deliverQuoteData to the fragment's handler, so the UI update runs there. handleTime
 * writes the latest refresh time into the static TabbedSubMenuFragment.leftText, and errors are
 * ignored.
 */
package dralanix;

import android.view.View;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.mq.basefragments.TabbedSubMenuFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.HashMap;

import com.dorravio.android.talrotia.screen.quote.QuoteUtils;

public class QuoteCallback implements RefreshContentLibFragment.RefreshCallback {

	private final RaldeLiaQuotaFragment fragment;

	public QuoteCallback(RaldeLiaQuotaFragment f) {
		fragment = f;
	}

	@Override
	public void errorResponse() {}

	@Override
	public void handleQuoteData(QuoteQueue quoteQueue) {
		// An empty queue posts nothing, so the screen keeps its previous values.
		if (quoteQueue.size() > 0) {

			final HashMap<String, Object> map = new HashMap<>();
			for (QuoteStruct quoteStruct : quoteQueue.getQueue()) {
				fragment.handleQuoteStruct(quoteStruct, map);
			}

			fragment.mHandler.post(() -> fragment.deliverQuoteData(map));
		}
	}

	@Override
	public void handleTime(String[] times) {
		String remark = QuoteUtils.getLatestRefreshTime(times, "HK");
		// leftText is static and can be null, and in that case the refresh time is dropped.
		if (TabbedSubMenuFragment.leftText != null) {
            TabbedSubMenuFragment.leftText.setVisibility(View.VISIBLE);
			TabbedSubMenuFragment.leftText.setText(CommonUtils.resources.getString(R.string.com_talrotia_ashare_quota_remark) + remark);
		}
	}

}
