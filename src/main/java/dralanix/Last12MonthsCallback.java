/*
 * Volley listener for the 12-month history request sent by RaldeLiaQuotaFragment.requestQuotaData.
 * It keeps the page index fixed when it is created, so the response always fills the monthly list
 * of the page that asked, even after the pager has moved on.
 */
package dralanix;

import com.android.volley.Response;

import java.util.List;

import ui.stock.QuotaFormatter;

public class Last12MonthsCallback implements Response.Listener<List<String>> {

	private final RaldeLiaQuotaFragment fragment;
	/**
	 * Pager position whose monthlyAdapter receives the rows. It indexes getPageHolders(), so it
	 * must lie within the tab count.
	 */
	private final int page;

	public Last12MonthsCallback(RaldeLiaQuotaFragment f, int page) {
		fragment = f;
		this.page = page;
	}

	@Override
	public void onResponse(List<String> datas) {
		// Fills the 12-month rows into the page that asked, then remeasures the pager
		// after layout.
		fragment.getLast12MonthsRows().clear();
		QuotaFormatter.formatLast12MonthsQuota(datas, fragment.getLast12MonthsRows());

		fragment.getPageHolders()[page].monthlyAdapter.setData(fragment.getLast12MonthsRows());

		fragment.mHandler.post(() -> fragment.updatePagerHeight());

		fragment.setLoadingVisibility(false);
	}
}
