/*
 * Turns each batch of quote records delivered to a QuoteFragment into header title fields. Every
 * record's field map is merged into one shared map by QuoteFragment.collectTitleFields, and the
 * result goes to the fragment's handler so that handleTitleUI runs on that handler's thread.
 */
package com.dorravio.android.talrotia.screen.quote;

import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.HashMap;
import java.util.Map;

class QuoteDataListener implements RefreshContentLibFragment.RefreshCallback {

	final QuoteFragment fragment;

	QuoteDataListener(QuoteFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void handleQuoteData(QuoteQueue queue) {
		if (queue.size() > 0) {
			final Map<String, String> titleData = new HashMap<>();
			for (QuoteStruct struct : queue.getQueue()) {
				QuoteFragment.collectTitleFields(fragment, struct.getFieldValueMap(), titleData);
			}
			// A post happens only when at least one title field was collected, so a batch that
			// yields nothing never touches the header.
			if (titleData.size() > 0)
				fragment.mHandler.post(()-> fragment.handleTitleUI(titleData));
		}
	}

	@Override
	public void errorResponse() {
		
	}

	@Override
	public void handleTime(String[] times) {
	}

}
