/*
 * Background loop that turns the latest code-field text into stock suggestions for a
 * PriceEditPopup. It blocks on the popup's one-slot queue and searches each new non-empty query.
 * Results return through the popup's stockList and its main-thread handler. The loop ends on
 * dismissal or interruption.
 */
package app.price.keypad;

import static app.price.keypad.PriceEditPopup.getHandler;
import static app.price.keypad.PriceEditPopup.getLastQuery;
import static app.price.keypad.PriceEditPopup.getPendingQuery;
import static app.price.keypad.PriceEditPopup.getSearchQueue;
import static app.price.keypad.PriceEditPopup.getStockList2;
import static app.price.keypad.PriceEditPopup.isDismissed;
import static app.price.keypad.PriceEditPopup.setLastQuery;
import static app.price.keypad.PriceEditPopup.setPendingQuery;

import android.text.TextUtils;

import com.talrotia.library.android.util.StockSearchUtil;

class SearchThread extends Thread {
    final PriceEditPopup popup;

    SearchThread(PriceEditPopup popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        // Each pass keeps the previous query, waits for the next one, and skips it if it is empty
        // or unchanged. Results are kept only while their query is still the pending one, so slow
        // replies for older text are dropped.
        while (!isDismissed(popup)) {
            try {
                setLastQuery(popup, getPendingQuery(popup));
                setPendingQuery(popup, getSearchQueue(popup).take());
                if (!getLastQuery(popup).equals(getPendingQuery(popup)) && !TextUtils.isEmpty(getPendingQuery(popup))) {
                    StockSearchUtil.request(getPendingQuery(popup), 0, (q, results) -> {
                        if (q.equals(getPendingQuery(popup))) {
                            getStockList2(popup).clear();
                            getStockList2(popup).addAll(results);
                            getHandler(popup).sendEmptyMessage(11);
                        }
                    });
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }

    }
}
