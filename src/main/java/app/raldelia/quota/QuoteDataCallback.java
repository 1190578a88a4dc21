/*
 * Handles one-shot quote replies for the fragment's non-streaming codes. Each delivered structure
 * is passed to the fragment to fill one map, and that map is then handed to handleCallback through
 * the fragment's handler. Refresh times update the shared header text with the latest HK time.
 */
package app.raldelia.quota;

import android.view.View;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.mq.basefragments.TabbedSubMenuFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.HashMap;

class QuoteDataCallback implements RefreshContentLibFragment.RefreshCallback {

    final RaldeLiaQuotaFragment fragment;

    QuoteDataCallback(RaldeLiaQuotaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void errorResponse() {
    }

    @Override
    public void handleQuoteData(QuoteQueue quoteStructQueue) {
        // An empty queue posts nothing, so the values on screen stay as they were.
        if (quoteStructQueue.size() > 0) {
            // A new map for each delivery, so each posted handleCallback gets its own map rather
            // than one that a later delivery could change.
            final HashMap<String, Object> objMap = new HashMap<>();
            for (QuoteStruct quoteStruct : quoteStructQueue.getQueue()) {
                fragment.handleQuoteStruct(quoteStruct, objMap);
            }
            fragment.mHandler.post(() -> fragment.handleCallback(objMap));
        }
    }

    @Override
    public void handleTime(String[] timeList) {

        // The time is appended after the remark string resource. leftText is a static view shared
        // through TabbedSubMenuFragment and may be null, hence the checks.
        final String time = QuoteUtils.getLatestRefreshTime(timeList, "HK");
        if (TabbedSubMenuFragment.leftText != null) {
            TabbedSubMenuFragment.leftText.setVisibility(View.VISIBLE);
        }
        if (TabbedSubMenuFragment.leftText != null) {
            TabbedSubMenuFragment.leftText.setText(CommonUtils.resources.getString(R.string.com_talrotia_ashare_quota_remark) + time);
        }
    }
}
