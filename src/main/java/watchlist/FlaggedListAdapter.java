/*
 * Configures a BidAskAdapter with decimalMode switched on and aShare switched off, passing every
 * constructor argument through unchanged.
 */
package watchlist;

import android.widget.ListView;

public class FlaggedListAdapter extends BidAskAdapter {
	public FlaggedListAdapter(boolean enableTicker, int listType,ListView listView,int pageID) {
		super(enableTicker, listType,listView,pageID);
		decimalMode = true;
		aShare = false;
	}
}
