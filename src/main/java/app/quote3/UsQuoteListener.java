/*
 * Sends quote data for the owner's current US code to its detail panel on the main thread.
 * handleTime reformats the update time and signals the owner's handler with message 103.
 */
package app.quote3;

import android.text.TextUtils;

import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.HashMap;
import java.util.Map;

import app.market.UsMarketStatusHelper;
import async.Threads;
import usdetail.UsDetailPanel;

public class UsQuoteListener implements RefreshContentLibFragment.RefreshCallback {

	private final UsQuoteFragment owner;
	/**
	 * Supplied by the caller and kept across batches. setReturnData fills it on the main thread.
	 */
	private final HashMap returnMap;

	public UsQuoteListener(UsQuoteFragment owner, HashMap returnMap ){
		this.owner = owner;
		this.returnMap = returnMap;
	}

	@Override
	public void handleQuoteData(QuoteQueue quoteStructs) {
		for (QuoteStruct qs : quoteStructs.getQueue()) {
			String code = qs.getCode();
			// An empty code stops the loop, so any later structs in the same batch are skipped.
			if(TextUtils.isEmpty(code))
				return;
			Map<String, Object> fieldValueMap = qs.getFieldValueMap();
			if(code.equals(UsQuoteFragment.getUsCode(owner))) {
				UsDetailPanel panel = owner.detailPanel;
				if(panel!=null) {
					if(returnMap!=null) {

						// Both panel calls run on the main thread: the first fills returnMap from
						// the struct's fields, and the second renders it with the current US
						// market status.
						Threads.onMainThread().execute(() -> {
							panel.setReturnData(fieldValueMap, returnMap);
							owner.detailPanel.setValueUS(returnMap, UsMarketStatusHelper.getUsMarketStatus());
						});

					}
				}
			}
		}
	}

	@Override
	public void errorResponse() {

	}

	@Override
	public void handleTime(String[] status) {
		// For example, a status[1] of "x y z" becomes formatTime4 of it followed by " z". Fewer
		// parts leave an empty tail. Any exception, such as a short array, skips message 103.
		try {
			UsQuoteFragment.setUpdateTime(owner, status[1]);
			String head;
			if (UsQuoteFragment.getUpdateTime(owner).split(" ").length > 2) {
				head = (UsQuoteFragment.getUpdateTime(owner)).split(" ")[2];
			} else {
				head = "";
			}
			UsQuoteFragment.setUpdateTime(owner, QuoteFormatter.formatTime4(UsQuoteFragment.getUpdateTime(owner)) + " " + head);
			owner.mHandler.sendEmptyMessage(103);
		} catch (Exception e) {
		}
	}
}
