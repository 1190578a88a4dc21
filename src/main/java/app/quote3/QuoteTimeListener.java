/*
 * Receives quote batches and time status for a UsQuoteFragment. Each batch is parsed by the owner
 * into a map, and the UI update is posted to the owner's handler. handleTime stores and reformats
 * the owner's update time.
 */
package app.quote3;

import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.HashMap;

public class QuoteTimeListener implements RefreshContentLibFragment.RefreshCallback {

	private final UsQuoteFragment owner;

	public QuoteTimeListener(UsQuoteFragment owner) {
		this.owner = owner;
	}

	@Override
	public void handleQuoteData(QuoteQueue quoteStructs) {
		if (quoteStructs.size() > 0) {
			// A new map for each batch. The owner fills it, and the posted lambda renders it on
			// the handler's thread, but only if it gained entries.
			HashMap returnMap = new HashMap<>();
			for (QuoteStruct qs : quoteStructs.getQueue()) {
				owner.handleQuoteStruct(qs, returnMap);
			}
			if (returnMap.size() > 0) {
				owner.mHandler.post(() -> UsQuoteFragment.updateQuoteUI(owner,returnMap));
			}
		}
	}

	@Override
	public void errorResponse() {

	}

	@Override
	public void handleTime(String[] status) {
		// At least two entries are needed because only status[1] is used.
		if (status != null && status.length > 1) {
			UsQuoteFragment.setUpdateTime(owner, status[1]);
			if (UsQuoteFragment.getUpdateTime(owner) != null) {
				String[] allTime = (UsQuoteFragment.getUpdateTime(owner)).split(" ");
				if (allTime.length > 2) {
					// If status[1] splits into three or more space-separated parts, such as "a b
					// c", the stored time becomes formatTime4(status[1]) followed by " c".
					UsQuoteFragment.setUpdateTime(owner, QuoteFormatter.formatTime4(status[1]) + " " + allTime[2]);
				}
			}
		}
	}
}
