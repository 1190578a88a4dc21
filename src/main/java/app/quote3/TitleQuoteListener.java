/*
 * Feeds quote batches to the title area of a StockQuoteFragment. Time and error callbacks do
 * nothing.
 */
package app.quote3;

import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.HashMap;

public class TitleQuoteListener implements RefreshContentLibFragment.RefreshCallback{

	private final StockQuoteFragment owner;

	public TitleQuoteListener(StockQuoteFragment owner){
		this.owner = owner;
	}

	@Override
	public void handleQuoteData(QuoteQueue queue) {
		if (queue.size() > 0) {
			// Final so the posted lambda can capture it. Each struct's field map is merged in by
			// the static handler, and handleTitleUI runs on the owner's handler only if entries
			// were produced.
			final HashMap returnMap = new HashMap<>();
			for (QuoteStruct qs : queue.getQueue())
				StockQuoteFragment.handleTitleQuoteStruct(owner, qs.getFieldValueMap(), returnMap);
			if (returnMap.size() > 0) {
				owner.mHandler.post(() -> owner.handleTitleUI(returnMap));
			}
		}
	}

	@Override
	public void errorResponse() {

	}

	@Override
	public void handleTime(String[] status) {

	}
}
