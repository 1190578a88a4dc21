/*
 * Timer task that asks for sort data on all codes, then after 500 ms runs sortSshotSectorCodes on
 * the view's handler thread.
 */
package app.market.hotsector;

import java.util.TimerTask;

import app.quote.QuoteRequests;

class SortTask extends TimerTask {
    final HotSectorView view;

    SortTask(HotSectorView v) {
        super();
        view = v;
    }

    @Override
    public void run() {
        QuoteRequests.requestMarketHKHotSectorSort(view.allCodes, "1");
        // sort after 500ms
        view.handler.postDelayed(
                () -> {view.sortSshotSectorCodes();}, 500L);
    }
}
