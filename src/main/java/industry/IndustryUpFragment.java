/*
 * Shows a ranked list of industries, each with the change percent of its leading stock, as either
 * the rising or the falling list depending on the "type" argument. A sort request on field "153"
 * returns industry codes to handleSortStruct, and updateList stores them, gives the adapter a copy
 * and subscribes to them. Pushed fields reach setReturnData, which fills each industry's name and
 * change and picks a lead stock from field "901" or "902", subscribing to it in turn.
 * handleQuoteStruct marks updates for tracked codes, and handleUI then redraws the list. The
 * adapter shares resultMap with the fragment, so field updates show on the next notification
 * without a new list.
 */
package industry;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import app.futures.cache.MarketDataCache;
import app.quote.QuoteRequests;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.TalroTiaDoubleRemarkView;
import com.talrotia.library.mq.basefragments.QuoteListFragment;
import com.talrotia.library.storage.struct.QuoteStruct;
import sort.SortResult;
import app.quote2.QuoteData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndustryUpFragment extends QuoteListFragment {
	private MyScrollView scrollView;
	private MyListView industryListView;
	private View noDataView;
	/**
	 * Industry codes in the order of the last sort result, replaced whole by updateList.
	 */
	private List<String> upCodes = new ArrayList<String>();
	/**
	 * Lead stock codes, one added per replaceLimitUpCode call, used to route their field updates
	 * and to unsubscribe them later.
	 */
	private List<String> limitUpCodes = new ArrayList<String>();
	/**
	 * Passed as the count of the sort request, so at most this many industries are asked for.
	 */
	private int maxCount = 1000;
	private View rootView;
	private IndustryAdapter industryAdapter;
	private LinearLayout tagLayout, updownLayout;
	private TransTextView updownText, updownText2;
	/**
	 * Only "up" selects the rising list; any other value, including null from onCreate, gives the
	 * falling list.
	 */
	private String type = "";

	/**
	 * Needs rootView already inflated, so it runs only from onCreateView.
	 */
	private void initViews(Context context) {
		initPullToRefresh(rootView);
		noDataView = rootView.findViewById(R.id.industry_up_nodata);
		industryListView = rootView.findViewById(R.id.industry_up);
		// upCodes is still empty here; the adapter copies it and keeps a reference to resultMap.
		industryAdapter = new IndustryAdapter(upCodes, resultMap);
		industryListView.setAdapter(industryAdapter);
		industryListView.setFocusable(false);
		industryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer added below takes the position just past the adapter's rows, so a tap
				// on it stops here.
				if (position >= industryAdapter.getCount()) {
					return;
				}
				String code = (String) industryAdapter.getItem(position);
				QuoteData item = (QuoteData) resultMap.get(code);
				// Rows whose change starts with "+" open sorted "D", matching the descending up
				// sort. All other rows, including an empty change, use "A".
				StockViewHelper.sortOrder = item.getIev().startsWith("+") ? "D" : "A";
				StockViewHelper.selectedCode = code;
				StockViewHelper.commonActTitle = item.getIep();
				StockViewHelper.startCommonAct(21);
			}
		});
		scrollView = rootView.findViewById(com.qualevik.fidosdklib.R.id.scrollView);
		// The scroll view is linked to the pull-to-refresh container only when that container
		// allows pulling.
		if (swipe.getPullable()) {
			scrollView.setSwipe(swipe);
		}
		tagLayout = rootView.findViewById(R.id.tag_ll);
		updownLayout = rootView.findViewById(R.id.updown_ll);
		updownText = rootView.findViewById(R.id.tv_updown);
		updownText2 = rootView.findViewById(R.id.tv_updown2);
		if ("up".equals(type)) {
			updownText.setText(CommonUtils.getString(R.string.com_talrotia_fid_chg_per_short));
			updownText2.setText(CommonUtils.getString(R.string.com_talrotia_market_hk_industry_upstock));
		} else {
			updownText.setText(CommonUtils.getString(R.string.com_talrotia_dashboard_decrease));
			updownText2.setText(CommonUtils.getString(R.string.com_talrotia_market_hk_industry_downstock));
		}
		// keeps the up/down header pinned below the tag row while scrolling
		final MyScrollView.OnScrollListener listener = new MyScrollView.OnScrollListener() {
			@Override
			public void onScroll(int scrollY) {
				// With the tag row at top 120, scrollY 50 gives mark 120, which is the header's
				// resting place; scrollY 300 gives mark 300, so the header follows the visible
				// top.
				int mark = Math.max(scrollY, tagLayout.getTop());
				updownLayout.layout(0, mark, updownLayout.getWidth(), mark + updownLayout.getHeight());
			}
		};
		scrollView.setOnScrollListener(listener);
		// A layout pass puts the header back at its layout position, so the scroll offset is
		// applied again after each pass.
		final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				listener.onScroll(scrollView.getScrollY());
			}
		};
		// The layout listener is tied to attachment so it is added to the tree observer of the
		// current window and removed when the view leaves it.
		rootView.findViewById(R.id.main_ll).addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				v.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				v.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
			}
		});

		// The footer row is why the click handler checks the position against the adapter count.
		industryListView.addFooterView(new TalroTiaDoubleRemarkView(context));
	}

	/**
	 * The type goes through the arguments bundle so onCreate can read it back.
	 */
	public static final IndustryUpFragment newInstance(String type) {
		IndustryUpFragment fragment = new IndustryUpFragment();
		Bundle b = new Bundle();
		b.putString("type", type);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		if (b != null) {
			// If the key is absent this is null, which sends the fragment down the falling branch.
			type = b.getString("type");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.com_talrotia_industry_hk, container, false);
		initViews(inflater.getContext());
		return createView(rootView);
	}

	@Override
	public void sendRequest(boolean isFront) {
		if ("up".equals(type)) {
			// Rising list: descending by field 153, filtered to values of at least zero, so an
			// unchanged industry appears here and not in the falling list.
			sendSortRequest("6", "7", "153", "D", 0, maxCount, "", "153>=0", "");
		} else {
			sendSortRequest("6", "7", "153", "A", 0, maxCount, "", "153<0", "");
		}
	}

	@Override
	public void removeRequest() {
		// Drops the sort subscription and both code subscriptions, then empties the lists, so the
		// next sort result starts with no old codes.
		RequestCommand.removeSortRequestTcp("6", sortSeqNo, "153");
		QuoteRequests.removeMarketIndustryCodes(upCodes);
		QuoteRequests.removeMarketIndustryStockListCodes(limitUpCodes);
		upCodes.clear();
		limitUpCodes.clear();
	}

	@Override
	public boolean refreshChildAndScrollTop() {
		// Returns false when already at the top; otherwise scrolls up and, when updateType is 1,
		// also drops the subscriptions.
		if (scrollView.getScrollY() == 0) {
			return false;
		} else {
			scrollView.smoothScrollTo(0, 0);
			if (SettingLibHelper.updateType == 1) {
				removeRequest();
			}
			return true;
		}
	}

	@Override
	public void forceRefresh() {
		super.forceRefresh();
		// Removing first means the new sort request replaces the old subscriptions rather than
		// adding to them.
		removeRequest();
		sendRequest(false);
	}

	@Override
	public void handleQuoteStruct(QuoteStruct quote, HashMap<String, Object> map) {
		super.handleQuoteStruct(quote, map);
		String code = quote.getCode();
		// Only industries and lead stocks shown here mark the map; the value is null because
		// handleUI checks just for the key.
		if (!upCodes.contains(code) && !limitUpCodes.contains(code)) {
			return;
		}
		map.put("updown", null);
	}

	@Override
	public void handleSortStruct(SortResult sort, HashMap<String, Object> map) {
		// Results with another sequence number belong to an older request and are ignored.
		if (sortSeqNo == sort.getSeqNo()) {
			updateList(sort.getList());
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			StockViewHelper.setGAscreen("HKStock_Industry_ADU");
		}
	}

	@Override
	public void handleUI(HashMap<String, Object> map) {
		if (map.containsKey("updown")) {
			industryAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setReturnData(String code, final QuoteData qd, Map<String, Object> map) {
		// A code found in both lists takes the industry branch.
		if (upCodes.contains(code)) {
			qd.setIep(MarketDataCache.getIndustryName(0, qd.getCode(), SettingLibHelper.globalLan));
			if (map.containsKey("153")) {
				// A null field 153 gives an empty change, which the row shows without a "+" and
				// the click handler treats as ascending.
				String changePer = map.get("153") == null ? ""
						: StringUtil.formatRoundNumber(map.get("153"), 2, true) + "%";
				String newLimitUpCode = null;
				List<String> limitUps = null;
				boolean bUpStock = upCodes.contains(code);
				if (bUpStock) {
					if ("up".equals(type)) {
						// Field "901" names the lead of a rising industry, "902" that of a falling
						// one.
						if (map.containsKey("901")) {
							newLimitUpCode = QuoteUtils.getStringFromMap(map, "901");
						}
					} else {
						if (map.containsKey("902")) {
							newLimitUpCode = QuoteUtils.getStringFromMap(map, "902");
						}
					}
					limitUps = limitUpCodes;
				}
				qd.setIev(changePer);
				// A missing or empty lead code keeps the lead already recorded.
				if (!TextUtils.isEmpty(newLimitUpCode)) {
					replaceLimitUpCode(code, newLimitUpCode, limitUps);
				}
			}
		} else if (limitUpCodes.contains(code)) {
			if (map.containsKey("2") || map.containsKey("3") || map.containsKey("4")) {
				qd.setName(CommonUtils.processCodeName(map.get("2"), map.get("3"), map.get("4")));
			}
			if (map.containsKey("36")) {
				qd.setChgPercent(StringUtil.formatChgPer(map.get("36"), 2, true));
			}
		}
	}

	/**
	 * Replaces the shown industries with a new sort result and adjusts the subscriptions to match.
	 */
	private void updateList(List<String> list) {
		List<String> upCodes = this.upCodes;
		List<String> limitUpCodes = this.limitUpCodes;
		final View noDataView = this.noDataView;
		final IndustryAdapter adapter = this.industryAdapter;
		// Snapshot of the previous codes, used below to work out which codes left the list.
		List<String> oldCodes = new ArrayList<String>();
		oldCodes.addAll(upCodes);
		upCodes.clear();
		upCodes.addAll(list);
		// Each code gets a QuoteData entry so later field updates and the adapter can find it.
		for (String code : upCodes) {
			addCode(code);
		}
		// The adapter keeps its own copy, so it sees a new order only through setList, on the
		// handler with its notification: a list laid out between a changed count and the
		// notification throws.
		final List<String> sorted = new ArrayList<String>(upCodes);
		// This runs later on the handler and reads the snapshot taken at posting time.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// An empty result hides the loading indicator and shows the no-data view instead
				// of the list.
				if (sorted.size() == 0) {
					setLoadingVisibility(false);
					noDataView.setVisibility(View.VISIBLE);
				} else {
					noDataView.setVisibility(View.GONE);
				}
				adapter.setList(sorted);
				adapter.notifyDataSetChanged();
			}
		});
		// With command type "2" only changes are sent: removed industries lose their entry and
		// lead stock subscription, and only new codes are requested; otherwise every code is
		// requested again.
		if (commandType.equals("2")) {
			// index 0: codes to request, index 1: codes to drop
			List<String>[] changeResult = checkCodes(upCodes, oldCodes);
			for (String code : changeResult[1]) {
				QuoteData qd = (QuoteData) resultMap.get(code);
				if (qd != null) {
					// The lead stock of a removed industry is dropped from the tracked leads and
					// unsubscribed before the industry's entry is deleted.
					String stockCode = qd.getLimit_up();
					if (limitUpCodes.contains(stockCode)) {
						limitUpCodes.remove(stockCode);
						QuoteRequests.removeMarketIndustryStockListCodes(stockCode);
					}
				}
				resultMap.remove(code);
			}
			QuoteRequests.removeMarketIndustryCodes(changeResult[1]);
			QuoteRequests.requestMarketIndustryCodes(changeResult[0]);
		} else {
			QuoteRequests.requestMarketIndustryCodes(upCodes);
		}
	}

	/**
	 * Empty codes are skipped, codes is kept free of duplicates, and an existing QuoteData is kept
	 * so earlier values survive a re-sort.
	 */
	private void addCode(String code) {
		if (!TextUtils.isEmpty(code)) {
			if (!codes.contains(code)) {
				codes.add(code);
			}
			if (!resultMap.containsKey(code)) {
				resultMap.put(code, new QuoteData(code));
			}
		}
	}

	/**
	 * With old lead "A" and new lead "B", A leaves the lead list (and under command type "2" is
	 * unsubscribed), B is added, recorded on the industry and requested; if A equals B it is
	 * removed and added back, so the list still holds it.
	 */
	private void replaceLimitUpCode(String curCode, String newLimitUpCode, List<String> limitUpCodes) {
		QuoteData qd = (QuoteData) resultMap.get(curCode);
		if (qd != null) {
			String oldLimitUpCode = qd.getLimit_up();
			if (limitUpCodes != null) {
				if (limitUpCodes.contains(oldLimitUpCode)) {
					limitUpCodes.remove(oldLimitUpCode);
					if (commandType.equals("2")) {
						QuoteRequests.removeMarketIndustryStockListCodes(oldLimitUpCode);
					}
				}
				limitUpCodes.add(newLimitUpCode);
			}
			qd.setLimit_up(newLimitUpCode);
			addCode(newLimitUpCode);
			// B is requested whatever the command type.
			QuoteRequests.requestMarketIndustryStockListCodes(newLimitUpCode);
		}
	}

	/**
	 * Holds its own copy of the code order, changed only through setList, while row values are
	 * read from the shared resultMap at draw time.
	 */
	public static class IndustryAdapter extends BaseAdapter {
		private List<String> items = new ArrayList<String>();
		private Map<String, Object> resultMap = new HashMap<String, Object>();

		public IndustryAdapter(List<String> codes, Map<String, Object> resultMap) {
			this.items = new ArrayList<String>(codes);
			this.resultMap = resultMap;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			// No bounds check here; the click handler guards positions past the rows.
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(CommonUtils.context).inflate(R.layout.com_talrotia_market_hk_industry_listitem, parent, false);
				// Row height is 45 scaled by the resize factor and the screen scale.
				convertView.getLayoutParams().height = (int) (CommonUtils.getResize() * 45.0F * CommonUtils.screenScale);
				holder = new ViewHolder();
				holder.stockName = convertView.findViewById(R.id.stock_name);
				holder.stockPercent = convertView.findViewById(R.id.stock_percent);
				holder.leadName = convertView.findViewById(R.id.lead_name);
				holder.leadPercent = convertView.findViewById(R.id.lead_percent);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String code = items.get(position);
			QuoteData stock = (QuoteData) resultMap.get(code);
			if (stock != null) {
				holder.stockName.setText(stock.getIep());
				holder.stockPercent.setText(stock.getIev());
				Object[] color = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, stock.getIev());
				holder.stockPercent.setTextColor((Integer) color[0]);
				boolean rise = stock.getIev().startsWith("+");
				// Rows are reused, so the lead text is cleared first; otherwise an industry with
				// no lead would show the previous row's lead.
				holder.leadName.setText("");
				holder.leadPercent.setText("");
				QuoteData lead = (QuoteData) resultMap.get(stock.getLimit_up());
				if (lead != null) {
					// The lead is shown only after its name has arrived from a field update.
					if (!TextUtils.isEmpty(lead.getName())) {
						holder.leadName.setText(lead.getName());
						holder.leadPercent.setText(lead.getChgPercent());
						color = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, lead.getChgPercent());
						holder.leadPercent.setTextColor((Integer) color[0]);
					}
				}
			}
			return convertView;
		}

		public void setList(List<String> list) {
			// Copying keeps later changes to the caller's list from altering the count between
			// notifications.
			this.items = new ArrayList<String>(list);
		}

		/**
		 * Caches the four text views so reused rows skip the view lookups.
		 */
		private static class ViewHolder {
			TransTextView stockName;
			TransTextView stockPercent;
			TransTextView leadName;
			TransTextView leadPercent;
		}
	}
}
