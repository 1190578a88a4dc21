/*
 * Caches the views of one daily quota row so that QuotaHistoryAdapter can refill a recycled row
 * without looking them up again.
 */
package quota.history;

import android.view.View;

import com.talrotia.library.components.TransTextView;

class QuotaRowHolder {
    TransTextView noQuota;
    TransTextView date;
    TransTextView dq;
    TransTextView ofTotal;
    TransTextView capFlow;
    TransTextView tt;
    TransTextView ofMarket;
    View availableLayout;
    View quotaLayout;
}
