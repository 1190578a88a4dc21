/*
 * Lists one group of indices and keeps the rows current from quote pushes. The group is chosen by
 * the type string that newInstance stores and onCreate reads. structList loads that group's
 * entries from MarketDataCache, turns them into codes and blank IndexQuote entries in quoteItems,
 * and posts message 10086, which gives the codes to the adapter. sendRequest subscribes the codes
 * that getTempListWithCache picks for the list view, on a SendRequestThread. handleQuoteStruct
 * writes each pushed struct into quoteItems, which the adapter shares, and message 2 or handleUI
 * redraws the list.
 */
package app.belrotor;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.mq.basefragments.QuoteContainerFragment;
import com.talrotia.library.mq.basefragments.QuoteListFragment;
import com.talrotia.library.mq.basefragments.TabbedSubMenuFragment;
import com.talrotia.library.storage.struct.QuoteStruct;
import app.quote.QuoteRequests;
import app.futures.data.UpDownCount;
import app.futures.cache.MarketDataCache;
import app.market.global.QuoteDataUtils;
import app.bean.IndexItem;
import app.market.model.IndexQuote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexListFragment extends QuoteListFragment {

	/**
	 * Given by reference to IndexListAdapter; buildCodeList creates the entries and
	 * handleQuoteStruct fills them.
	 */
	private final HashMap<String, IndexQuote> quoteItems = new HashMap<String, IndexQuote>();
	/**
	 * Compared with LocalIndex, ChinaIndex and GlobalIndex; it stays empty without arguments, and
	 * then none of the type branches match.
	 */
	private String indexType = "";
	private List<IndexItem> indexJsonList = new ArrayList<IndexItem>();

	/**
	 * Starts from the current codes, then appends each non-blank code not yet present, in
	 * first-seen order; for example, entries A, B, A and a blank one give [A, B]. Each appended
	 * code gets a fresh IndexQuote holding only its name, which replaces any earlier entry in
	 * quoteItems. Because structList clears codes first, a rebuild resets every row's values.
	 */
	private List<String> buildCodeList(List<IndexItem> items) {
		List<String> codesList = new ArrayList<String>(codes);
		if (items != null && items.size() > 0) {
			for (IndexItem item : items) {
				String code = item.getCode();
				if (code != null && !code.trim().equals("")) {
					if (!codesList.contains(code)) {
						IndexQuote quoteItem = new IndexQuote();
						quoteItem.setCode(code);
						quoteItem.setName(item.getName());
						codesList.add(code);
						quoteItems.put(code, quoteItem);
					}
				}
			}
		}
		return codesList;
	}

	private void initListView(View view) {
		listView = (MyListViewItemNoMove) view.findViewById(R.id.list);
		adapter = new IndexListAdapter(indexType, imageCache, quoteItems);
		listView.setAdapter(adapter);
		initPullToRefresh(view);
		if (swipe.getPullable()) {
			setSwipeToListView(swipe);
		}
		listView.setOnScrollListener(this);
	}

	// Keys are the quote field ids delivered by the server.
	private void fillQuoteFields(IndexQuote item, Map<String, Object> data) {
		if (data.containsKey("40")) {
			item.setChange(StringUtil.formateChg(data.get("40"), 2, true));
		}
		if (data.containsKey("36")) {
			item.setPerChg(StringUtil.formatChgPer(data.get("36"), 2, true));
		}
		if (data.containsKey("92")) {
			item.setPriceUpDownStruct((UpDownCount) data.get("92"));
		}
		if (data.containsKey("34")) {
			item.setNominal(data.get("34") == null ? "" : StringUtil.formatRoundNumber(data.get("34"), 2, false));
		}
		if (data.containsKey("41")) {
			item.setHigh(data.get("41") == null ? "" : StringUtil.formatRoundNumber(data.get("41"), 2, false));
		}
		if (data.containsKey("42")) {
			item.setLow(data.get("42") == null ? "" : StringUtil.formatRoundNumber(data.get("42"), 2, false));
		}
		if (data.containsKey("37")) {
			item.setTurnover(data.get("37") == null ? "" : StringUtil.format2KBMIncludeLan((Long) data.get("37"), 2));
		}
		if (data.containsKey("49")) {
			item.setClose(data.get("49") == null ? "" : StringUtil.formatRoundNumber(data.get("49"), 2, false));
		}
	}

	/**
	 * The title is stored under "type" and becomes indexType in onCreate, where it selects the
	 * cache list, chart mode and reported screen name.
	 */
	public static IndexListFragment newInstance(String title) {
		IndexListFragment f = new IndexListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", title);
		f.setArguments(bundle);
		return f;
	}

	public void _refreshUI(Message msg) {
		super._refreshUI(msg);
		switch (msg.what) {
		case 10086:
			// Runs only while visible: the logo is hidden, the mode button is shown only for
			// LocalIndex, and refresh and the shared topLayout are hidden.
			if (isVisible) {
				QuoteContainerFragment container = (QuoteContainerFragment) getParentFragment();
				if (container != null) {
					container.logoImage.setVisibility(View.GONE);
					if (indexType.equals("LocalIndex")) {
						container.modeButton.setVisibility(View.VISIBLE);
					} else if (indexType.equals("ChinaIndex")) {
						container.modeButton.setVisibility(View.GONE);
					} else if (indexType.equals("GlobalIndex")) {
						container.modeButton.setVisibility(View.GONE);
					}
					// codes reaches the adapter only here, so rows change only after this message,
					// which structList sends.
					adapter.setList(codes);
					if (container.refresh != null)
						container.refresh.setVisibility(View.GONE);
					if (TabbedSubMenuFragment.topLayout != null)
						TabbedSubMenuFragment.topLayout.setVisibility(View.GONE);
				}
			}
			break;
		case 2:
			adapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Subscriptions are removed before the new request, so the old codes are not left subscribed
	 * next to the new ones.
	 */
	public void forceRefresh() {
		super.forceRefresh();
		removeRequest();
		sendRequest(false);
	}

	public void handleQuoteStruct(QuoteStruct quoteStruct,HashMap<String, Object> paramsMap) {
		String code = quoteStruct.getCode();
		Map<String, Object> data = quoteStruct.getFieldValueMap();
		// Pushes for empty codes or for codes not in quoteItems are ignored. isNeedRefresh is only
		// set here; no redraw is posted from this method.
		if (code != null && !"".equals(code)) {
			if (quoteItems.containsKey(code)) {
				IndexQuote item = quoteItems.get(code);
				if (item != null) {
					fillQuoteFields(item, data);
					isNeedRefresh = true;
				}
			}
		}
	}

	public void handleUI(HashMap<String, Object> paramsMap) {
		adapter.notifyDataSetChanged();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null)
			indexType = bundle.getString("type");
	}

	public void removeCurQuoteRequestTcp(List<String> listCodes) {
		super.removeCurQuoteRequestTcp(listCodes);
		QuoteRequests.removeMarketIndex(listCodes);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.com_talrotia_market_index_main, container, false);
		code108 = new String[] { "indexJson" };
		initListView(view);
		typeParam = RequestCommand.groupIdKey + "=rt&type=index";
		return createView(view);
	}

	public void removeRequest() {
		super.removeRequest();
		// lastCodes is cleared after unsubscribing, so a later removeRequest does not remove the
		// same codes a second time.
		RequestCommand.removeQuoteRequestTcp(lastCodes, fieldList);
		lastCodes.clear();
	}

	public void sendCurQuoteRequestTcp(List<String> fieldIds) {
		super.sendCurQuoteRequestTcp(fieldIds);
		QuoteRequests.requestMarketIndex(fieldIds);
	}

	public void sendRequest(boolean isInitLoad) {
		// Only LocalIndex turns the chart on; an unmatched type leaves chartEnabled as it was.
		if (indexType.equals("LocalIndex")) {
			chartEnabled = true;
		} else if (indexType.equals("ChinaIndex")) {
			chartEnabled = false;
		} else if (indexType.equals("GlobalIndex")) {
			chartEnabled = false;
		}
		// With no codes there is nothing to subscribe, so only the loading indicator is hidden.
		if (codes.size() == 0)
			setLoadingVisibility(false);
		else {
			curCodes.clear();
			// curCodes is reassigned to the codes getTempListWithCache picks for the list view;
			// the clear above acts on the old list object.
			curCodes = QuoteUtils.getTempListWithCache(listView, codes);
			new SendRequestThread().start();
		}
		// Message 2 redraws the list in both branches.
		mHandler.sendEmptyMessage(2);
	}

	public void setReturnData(String code, app.quote2.QuoteData quoteData,Map<String, Object> data) {
	}

	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// The screen report runs on mHandler's thread after this call returns; any other type
			// reports nothing.
			mHandler.post(new Runnable() {
				public void run() {
					if ("LocalIndex".equals(indexType)) {
						StockViewHelper.setGAscreen("HKStock_Index_Local");
					} else if ("ChinaIndex".equals(indexType)) {
						StockViewHelper.setGAscreen("HKStock_Index_China");
					} else if ("GlobalIndex".equals(indexType)) {
						StockViewHelper.setGAscreen("HKStock_Index_Global");
					}
				}
			});
		}
	}

	public void structList() {
		super.structList();
		// An unmatched type keeps the previous indexJsonList. A null from the cache becomes an
		// empty list, so codes ends up empty and sendRequest only hides loading.
		if ("LocalIndex".equals(indexType)) {
			indexJsonList = MarketDataCache.getLocalIndexJsonList();
		} else if ("ChinaIndex".equals(indexType)) {
			indexJsonList = MarketDataCache.getChinaIndexJsonList();
		} else if ("GlobalIndex".equals(indexType)) {
			indexJsonList = MarketDataCache.getGlobalIndexJsonList();
		}
		if (indexJsonList == null)
			indexJsonList = new ArrayList<IndexItem>();
		codes.clear();
		codes.addAll(buildCodeList(indexJsonList));

		// For GlobalIndex when getCurrentIndexList() returns 0, the codes in
		// QuoteDataUtils.indexCodes are dropped from codes, though their quoteItems entries
		// remain.
		if ("GlobalIndex".equals(indexType) && ConfigurationUtils.getCurrentIndexList() == 0) {
			codes.removeAll(Arrays.asList(QuoteDataUtils.indexCodes));
		}
		// Message 10086 gives the rebuilt codes to the adapter in _refreshUI.
		mHandler.sendEmptyMessage(10086);
	}
}
