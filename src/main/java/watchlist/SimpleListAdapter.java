/*
 * Configures a BidAskAdapter with decimalMode switched off, passing every constructor argument
 * through unchanged.
 */
package watchlist;

import android.widget.ListView;

public class SimpleListAdapter extends BidAskAdapter {
	public SimpleListAdapter(boolean enableTicker, int listType, ListView listView, int pageID) {
		super(enableTicker, listType, listView, pageID);
		decimalMode = false;
	}
}
