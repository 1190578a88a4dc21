/*
 * Receives quote batches and time status for a StockQuoteFragment. Quote structs are parsed by the
 * owner into a map whose UI update is posted to the owner's handler. handleTime writes a
 * last-update line into the owner's view, and the prefix and market code depend on the owner's
 * check type.
 */
package app.quote3;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.bs_data.BsCcogCache;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.HashMap;

public class TimeQuoteListener implements RefreshContentLibFragment.RefreshCallback{
	private final StockQuoteFragment owner;

	public TimeQuoteListener(StockQuoteFragment owner){
		this.owner = owner;
	}

	@Override
	public void handleQuoteData(QuoteQueue quoteStructs) {
		if (quoteStructs.size() > 0) {
			HashMap returnMap = new HashMap<>();
			for (QuoteStruct qs : quoteStructs.getQueue())
				owner.handleQuoteStruct(qs, returnMap);
			// The UI update is posted only if parsing produced entries.
			if (!returnMap.isEmpty())
				owner.mHandler.post(() -> StockQuoteFragment.updateQuoteUI(owner,returnMap));
		}
	}

	@Override
	public void errorResponse() {

	}

	@Override
	public void handleTime(String[] status) {
		String last_update = CommonUtils.getString(R.string.com_talrotia_tip_last_update);
		// 102 is Shanghai, 103 is Shenzhen
		if (StockQuoteFragment.getCheckType(owner) == 102||StockQuoteFragment.getCheckType(owner) == 103) {
			String dl15 = CommonUtils.getString(R.string.com_talrotia_tip_dl15);
			// Codes found in BsCcogCache show a fixed tip instead of a time.
			if(BsCcogCache.isCCOG(StockQuoteFragment.getStockCode(owner))){
				StockQuoteFragment.getLastUpdateView(owner).setText(CommonUtils.getString(R.string.com_talrotia_tip_ccog));
			}else {
				// Check type 102 gives "SH", and the only other value that reaches this line, 103,
				// gives "SZ".
				String marketCode = StockQuoteFragment.getCheckType(owner) == 102 ? "SH" : "SZ";
				StockQuoteFragment.getLastUpdateView(owner).setText(dl15 + QuoteFormatter.getAllRefreshTime(status, marketCode));
			}
		} else {
			// Every other check type uses the last-update prefix with the "HK" market code.
			StockQuoteFragment.getLastUpdateView(owner).setText(last_update + QuoteFormatter.getAllRefreshTime(status,  "HK"));
		}
	}
}
