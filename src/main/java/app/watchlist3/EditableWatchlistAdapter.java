/*
 * Builds a BidAskAdapter with the same arguments, then sets fullPrecision to true and isAShare to
 * false.
 */
package app.watchlist3;

import android.widget.ListView;

public class EditableWatchlistAdapter extends BidAskAdapter {

    public EditableWatchlistAdapter(boolean isCallBack, int listType, ListView lv, int position) {
        super(isCallBack, listType, lv, position);
        fullPrecision = true;
        isAShare = false;
    }

}
