/*
 * Builds a BidAskAdapter with the same arguments, then sets fullPrecision to false; other
 * inherited flags keep the parent's values.
 */
package app.watchlist3;

import android.widget.ListView;

public class StandardWatchlistAdapter extends BidAskAdapter {

    public StandardWatchlistAdapter(boolean isCallBack, int listType, ListView lv, int position) {
        super(isCallBack, listType, lv, position);
        fullPrecision = false;
    }

}
