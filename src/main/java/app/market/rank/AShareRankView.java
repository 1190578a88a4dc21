/*
 * Shows a ranked list of quote codes under eight tab buttons, where each tab picks the sort field,
 * order and filter for a sorted-codes request. initView inflates the layout, links the tabs and
 * list adapter, and restores the tab saved in a static index for the current mode. A tab click
 * restyles the tabs, applyTab rebuilds the request parameters, and sendRequest posts them with the
 * handler. handleCode then takes the returned comma-separated codes, makes an empty QuoteData for
 * each, and asks for quotes that handleQuoteStruct writes into those entries.
 */
package app.market.rank;

import app.url.UrlRequest2;
import app.market.base.BaseQuoteSection;
import app.market.global.QuoteDataMapper;
import app.quote2.QuoteData;
import app.quote.DataRequests;
import app.url.UrlRequest;
import app.watchlist3.AShareListAdapter;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AShareRankView extends BaseQuoteSection {
	
	/**
	 * Index into tabViews of the highlighted tab; lastIndex keeps the previous one so
	 * refreshTabStyles can reset it.
	 */
	private int selectedIndex;
	
	private TransTextView tabButton1;
	private TransTextView tabButton2;
	private TransTextView tabButton3;
	private TransTextView tabButton4;
	private TransTextView tabButton5;
	private TransTextView tabButton6;
	private TransTextView tabButton7;
	private TransTextView tabButton8;
	
	private Drawable selectedBackground;
	private Drawable unselectedBackground;
	private int selectedTextColor;
	private int unselectedTextColor;
	private MyListView listView;
	private LinearLayout noDataLayout;
	private View rootView;
	private String domain;
	/**
	 * Static so the chosen tab outlives this instance, one per mode; initBtn reads it and a tab
	 * click writes it.
	 */
	public static int hkSortIndex = 0;
	public static int ssSortIndex = 0;
	public AShareListAdapter adapter;
	protected List<String> pendingCodes = new ArrayList<String>();
	/**
	 * Row count sent as the request size, always starting at offset 0.
	 */
	private int pageSize = 10;
	public List<String> codes = new ArrayList<String>();
	/**
	 * Keyed by code and given to the adapter, so quotes written into these QuoteData objects are
	 * what the list shows.
	 */
	public Map<String, Object> dataMap = new HashMap<String, Object>();
	public List<String> sortedCodes = new ArrayList<String>();
	public List<String> sortedList = new ArrayList<String>();
	private String sortType = "D";
	private String sortField = "1";
	private String filter = "";
	private final int tabIndex0 = 0;
	private final int tabIndex1 = 1;
	private final int tabIndex2 = 2;
	private final int tabIndex3 = 3;
	private final int tabIndex4 = 4;
	private final int tabIndex5 = 5;
	private final int tabIndex6 = 6;
	private final int tabIndex7 = 7;
	/**
	 * Chooses which static tab index, market type and handler message codes are used.
	 */
	private boolean hkMode = true;
	/**
	 * -1 means there is no earlier tab, so refreshTabStyles has nothing to reset.
	 */
	private int lastIndex = -1;
	private final String ascendingOrder = "A";
	private final String descendingOrder = "D";
	public String extraParam = "";
	private String marketType = "1";

	private ArrayList<TransTextView> tabViews = new ArrayList<TransTextView>();
	private List<String> titles = new ArrayList<String>();;

	/**
	 * Filter is cleared first, so tabs 2 to 5 send an empty filter. For example, index 1 gives
	 * field "36", order "A" and filter "36<0". An index outside 0 to 7 keeps the previous field
	 * and order with an empty filter.
	 */
	private void applyTab(int index) {
		// Hides the no-data panel while new results are pending.
		noDataLayout.setVisibility(View.GONE);
		filter = "";
		switch (index) {
			case tabIndex0:
				sortField = "36";
				sortType = descendingOrder;
				filter = "36>0";
				break;
			case tabIndex1:
				sortField = "36";
				sortType = ascendingOrder;
				filter = "36<0";
				break;
			case tabIndex2:
				sortField = "37";
				sortType = descendingOrder;
				break;
			case tabIndex3:
				sortField = "38";
				sortType = descendingOrder;
				break;
			case tabIndex4:
				sortField = "95";
				sortType = descendingOrder;
				break;
			case tabIndex5:
				sortField = "96";
				sortType = descendingOrder;
				break;
			case tabIndex6:
				sortField = "1";
				sortType = ascendingOrder;
				filter = "327=1";
				break;
			case tabIndex7:
				sortField = "1";
				sortType = ascendingOrder;
				filter = "327=2";
				break;
		}
		if (hkMode) {
			marketType = "9";
		} else {
			marketType = "11";
		}
		// Recomputed on every call so sendRequest always uses the current domain.
		domain = UrlRequest2.CommonSort.INSTANCE.getReplacedDomain(RequestCommand.contentKey);
	}

	/**
	 * The previous tab is reset only when it differs from the selected one, so clicking the active
	 * tab leaves it highlighted. tabViews must already be filled.
	 */
	private void refreshTabStyles() {
		if (lastIndex != -1 && lastIndex != selectedIndex) {
			CommonUtils.setBackgroundDrawable(tabViews.get(lastIndex), unselectedBackground);
			tabViews.get(lastIndex).setTextColor(unselectedTextColor);
		}
		CommonUtils.setBackgroundDrawable(tabViews.get(selectedIndex), selectedBackground);
		tabViews.get(selectedIndex).setTextColor(selectedTextColor);
	}
	
	/**
	 * An empty code string shows the no-data panel and sends no request. structureDataForSort must
	 * run before the quote request, or handleQuoteStruct finds no QuoteData to fill.
	 */
	public void handleCode(String param) {
		codes.clear();
		codes.addAll(QuoteUtils.convertStringToList(param, ","));
		adapter.setList(codes);
		if (codes.size() == 0) {
			noDataLayout.setVisibility(View.VISIBLE);
			return;
		} else {
			noDataLayout.setVisibility(View.GONE);
		}
		structureDataForSort(codes);
		DataRequests.requestMarketAShareRank(new RefreshContentLibFragment.RefreshCallback() {
            @Override
            public void errorResponse() {
            }

            @Override
            public void handleQuoteData(QuoteQueue queue) {
            	// An empty queue posts no message.
            	if(queue.size() > 0) {
            		for (QuoteStruct q : queue.getQueue()) {
						handleQuoteStruct(q, null);
					}
            		if (hkMode) {
						// The message is posted only if some struct actually updated data.
						sendMessage(32134);
					} else {
						sendMessage(32135);
					}
            	}
            }

            @Override
            public void handleTime(String[] data) {
                // The handler is set in sendRequest, so it stays null until the first request is
                // sent.
                if (handler == null) {
                    return;
                }
                handler.sendMessage(Message
						.obtain(handler, hkMode ? 32141 : 32142, data));
            }
        }, QuoteUtils.convertToString(codes));
	}

	/**
	 * Ignores codes that are blank, outside the current list or without a QuoteData; changedQuote
	 * is not read. Any update marks hasPendingData.
	 */
	public void handleQuoteStruct(QuoteStruct s,
								  HashMap<String, Object> changedQuote) {
		String code = s.getCode();
		Map<String, Object> map = s.getFieldValueMap();
		if (code != null && !"".equals(code) && codes.contains(code)) {
			QuoteData qd = (QuoteData) dataMap.get(code);
			if (qd != null) {
				setReturnData(code, qd, map);
				hasPendingData = true;
			}
		}
	}

	@Override
	public void removeRequest() {

	}
	
	/**
	 * On the first call lastIndex is still -1 unless setLastIndex changed it, so only the restored
	 * tab gets styled.
	 */
	public void initBtn() {
		if (hkMode) {
			selectedIndex = hkSortIndex;
		} else {
			selectedIndex = ssSortIndex;
		}
		refreshTabStyles();
		applyTab(selectedIndex);
	}
	
	/**
	 * tabViews must be filled before initBtn, because refreshTabStyles indexes into it.
	 */
	public void initView(LinearLayout mainLayout, final boolean isHsstar) {
		hkMode = isHsstar;
		unselectedTextColor = CommonUtils.getColor(R.color.com_talrotia_sub_section_inactive_txt);
		selectedTextColor = CommonUtils.getColor(R.color.com_talrotia_sub_section_active_txt);
		selectedBackground = CommonUtils.getDrawable(R.drawable.com_talrotia_market_hk_select_bg);
		unselectedBackground = CommonUtils.getDrawable(R.drawable.com_talrotia_market_hk_unselect_bg);
		requestSent = ConfigurationUtils.isHkQuoteTypeSs();
		rootView = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_market_hk_list_part, null);
		tabButton1 = rootView.findViewById(R.id.button1);
		tabButton2 = rootView.findViewById(R.id.button2);
		tabButton3 = rootView.findViewById(R.id.button3);
		tabButton4 = rootView.findViewById(R.id.button4);
		tabButton5 = rootView.findViewById(R.id.button5);
		tabButton6 = rootView.findViewById(R.id.button6);
		tabButton7 = rootView.findViewById(R.id.button7);
		tabButton8 = rootView.findViewById(R.id.button8);
		// Cleared so that calling initView again does not append the buttons a second time.
		tabViews.clear();
		tabViews.add(tabButton1);
		tabViews.add(tabButton2);
		tabViews.add(tabButton3);
		tabViews.add(tabButton4);
		tabViews.add(tabButton5);
		tabViews.add(tabButton6);
		tabViews.add(tabButton7);
		tabViews.add(tabButton8);
		noDataLayout = rootView.findViewById(R.id.nodata);
		listView = rootView.findViewById(R.id.listview_stock);
		adapter = new AShareListAdapter(codes, dataMap, null);
		listView.setAdapter(adapter);
		titles = Arrays.asList(CommonUtils.resources.getStringArray(R.array.com_talrotia_ashare_rank_title_array));
		initBtn();
		// Tabs without a title keep the visibility set in the layout.
		for (int i = 0; i < titles.size(); i++) {
			tabViews.get(i).setVisibility(View.VISIBLE);
			final int index = i;
			tabViews.get(index).setText((titles.get(index)));
			tabViews.get(index).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeRequest();
					// Saves the old tab before the switch so its style can be reset.
					lastIndex = selectedIndex;
					selectedIndex = index;
					refreshTabStyles();
					applyTab(selectedIndex);
					// Saves the new tab for this mode and requests with the mode's message code.
					if (isHsstar) {
						hkSortIndex = selectedIndex;
						sendRequest(32137, handler, currentCode, false);
					} else {
						ssSortIndex = selectedIndex;
						sendRequest(32138, handler, currentCode, false);
					}
				}
			});
		}
		mainLayout.addView(rootView);
		listView.setFocusable(false);
	}

	/**
	 * Clears the flag after posting, so repeated calls with no new data send nothing.
	 */
	public void sendMessage(int what) {
		if (hasPendingData) {
			handler.sendEmptyMessage(what);
			hasPendingData = false;
		}
	}

	@Override
	public void sendRequest(int messageType, Handler handler, String currentCode, boolean stopPrevious) {
		this.handler = handler;
		RequestCommand.send4SortedCodes(handler, messageType, domain, "6",marketType, sortField,
				sortType, 0, pageSize, "",filter);
	}

	public void setLastIndex(int lastIndex) {
		this.lastIndex = lastIndex;
	}

	public void setReturnData(String code, QuoteData qd, Map<String, Object> map) {
		QuoteDataMapper.setReturnCodeData(code, qd, map);
	}
	
	/**
	 * Null or empty input leaves dataMap unchanged. Otherwise it is rebuilt with a fresh QuoteData
	 * per code, and a duplicate code keeps only the last entry put.
	 */
	public void structureDataForSort(List<String> listCode) {
		if (listCode == null || listCode.size() == 0) {
			return;
		}

		if (null != dataMap) {
			dataMap.clear();
		}
		for (int i = 0; i < listCode.size(); i++) {
			String code = listCode.get(i);
			QuoteData data = new QuoteData(code);
			dataMap.put(code, data);
		}
	}

}
