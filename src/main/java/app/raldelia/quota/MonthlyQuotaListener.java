/*
 * Receives the twelve-month history response, rebuilds the fragment's shared monthly list through
 * QuotaFormatter and gives it to the monthly adapter. It then posts a pager resize and hides the
 * loading indicator.
 */
package app.raldelia.quota;

import com.android.volley.Response;

import app.ashare.quote.QuotaFormatter;

import java.util.List;

class MonthlyQuotaListener implements Response.Listener<List<String>> {
    final RaldeLiaQuotaFragment fragment;

    MonthlyQuotaListener(RaldeLiaQuotaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(List<String> response) {
        fragment.monthlyQuotaList.clear();
        QuotaFormatter.formatLast12MonthsQuota(response, fragment.monthlyQuotaList);
        // Targets whichever page is selected when the response arrives, not the page that made the
        // request.
        fragment.pageViews[RaldeLiaQuotaFragment.selectedPage].monthlyAdapter.setData(fragment.monthlyQuotaList);
        fragment.mHandler.post(() -> fragment.adjustPagerHeight());
        fragment.setLoadingVisibility(false);
    }
}
