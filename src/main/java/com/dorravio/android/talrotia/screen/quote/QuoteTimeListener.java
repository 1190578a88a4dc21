/*
 * Serves a QuoteFragment in two ways. Each quote batch is gathered into one map through
 * handleQuoteStruct and posted to the fragment's handler. Server times become the refresh-time
 * label, and the fragment's market type picks that label's prefix and the flag passed to
 * QuoteUtils.getAllRefreshTime.
 */
package com.dorravio.android.talrotia.screen.quote;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.bs_data.BsCcogCache;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.HashMap;

class QuoteTimeListener implements RefreshContentLibFragment.RefreshCallback {

	final QuoteFragment fragment;

	QuoteTimeListener(QuoteFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void handleQuoteData(QuoteQueue queue) {
		if (queue.size() > 0) {
			// One map is filled across all records, so handleCallback runs once per batch rather
			// than once per record.
			final HashMap<String, Object> dataMap = new HashMap<>();
			for (QuoteStruct struct : queue.getQueue()) {
				fragment.handleQuoteStruct(struct, dataMap);
			}
			if (!dataMap.isEmpty())
				fragment.mHandler.post(()-> fragment.handleCallback(dataMap));
		}
	}

	@Override
	public void handleTime(String[] times) {
		String lastUpdate = CommonUtils.getString(R.string.com_talrotia_tip_last_update);
		
		final String displayTime;
		// 102 is shown with the SH time, 103 with the SZ time
		if (QuoteFragment.getMarketType(fragment) == 102 || QuoteFragment.getMarketType(fragment) == 103) {
			String dl15 = CommonUtils.getString(R.string.com_talrotia_tip_dl15);
			// For a code that BsCcogCache.isCCOG accepts, the label shows only the fixed tip text
			// and the times are left out.
			if (BsCcogCache.isCCOG(QuoteFragment.getCurrentCode(fragment))) {
				QuoteFragment.getTimeView(fragment).setText(CommonUtils.getString(R.string.com_talrotia_tip_ccog));
				return;
			}
			String flag = QuoteFragment.getMarketType(fragment) == 102 ? "SH" : "SZ";
			displayTime = dl15;
			QuoteFragment.getTimeView(fragment).setText(displayTime + QuoteUtils.getAllRefreshTime(times, flag));
		} else { // HK
			displayTime = lastUpdate;
			QuoteFragment.getTimeView(fragment).setText(displayTime + QuoteUtils.getAllRefreshTime(times, "HK"));
		}
		
	}

	@Override
	public void errorResponse() {
		
	}

}
