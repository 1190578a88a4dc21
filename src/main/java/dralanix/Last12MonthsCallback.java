package dralanix;

import com.android.volley.Response;

import java.util.List;

import ui.stock.QuotaFormatter;

public class Last12MonthsCallback implements Response.Listener<List<String>> {

	private final RaldeLiaQuotaFragment fragment;

	public Last12MonthsCallback(RaldeLiaQuotaFragment f) {
		fragment = f;
	}

	@Override
	public void onResponse(List<String> datas) {
		// Fills the 12-month rows into the page selected on arrival, then remeasures the pager
		// after layout.
		fragment.getLast12MonthsRows().clear();
		QuotaFormatter.formatLast12MonthsQuota(datas, fragment.getLast12MonthsRows());

		fragment.getPageHolders()[RaldeLiaQuotaFragment.selectedIndex].monthlyAdapter.setData(fragment.getLast12MonthsRows());

		fragment.mHandler.post(() -> fragment.updatePagerHeight());

		fragment.setLoadingVisibility(false);
	}
}
