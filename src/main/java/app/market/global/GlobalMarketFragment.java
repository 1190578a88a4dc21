/*
 * Shows a three-tab global market screen: tab 0 loads a page of global indices into a WebView, and
 * tabs 1 and 2 list forex and commodity quotes in one list view whose adapter is swapped per tab.
 * structList reads both code lists from MarketDataCache and seeds resultMap with one QuoteData per
 * code, and both ForexAdapters read that same map. Updates arrive either through handleQuoteStruct
 * or through the HTTP callbacks started in startMyTimer. handleQuoteStruct formats fields and
 * raises per-list changed flags, which handleUI later turns into main-thread adapter refreshes.
 * The static currentTab keeps the chosen tab across instances, and sendRequest and removeRequest
 * only subscribe or unsubscribe when ConfigurationUtils.isHkQuoteTypeSs() is true.
 */
package app.market.global;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.components.ads.BSAdAPI;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.dorravio.android.request.QueryParamsBuilder;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.MyWebView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.QuoteRefreshFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import app.url.UrlRequest;
import app.futures.cache.MarketDataCache;
import app.futures.cache.SecurityInfo;
import app.market.model.IndexQuote;
import app.quote.DataRequests;
import app.quote.QuoteRequests;
import app.quote2.QuoteData;
import app.url.DomainUrl;
import watchlist.BaseListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalMarketFragment extends QuoteRefreshFragment {
	/**
	 * Static and bound to the main looper, so callbacks from quote or network threads can post
	 * adapter and loading-state work onto the UI thread; every instance shares it.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private View rootView, bottomRemarkLayout;
    private LinearLayout commodityHeader, forexHeader;
	private View dividerLine;
	private MyListViewItemNoMove listView;
	private ForexAdapter commodityAdapter,forexAdapter;
	private IndexAdapter indexAdapter;
	private MyWebView webView;
	private LinearLayout[] layoutTabs;
	private TransTextView[] tabTextViews;

	/**
	 * Replaced as whole new lists by structList, so code holding the old list object will not see
	 * later changes.
	 */
	private List<String> commodityCodes = new ArrayList<>();
	private List<String> forexCodes = new ArrayList<>();
	private HashMap<String,IndexQuote> indexMap =  new HashMap<>();
	/**
	 * Scratch list rebuilt on each sendRequest, while subscribedCodes keeps what was last
	 * subscribed so removeRequest and the commandType "2" diff know what to drop.
	 */
	private List<String> requestCodes = new ArrayList<>();
	private List<String> subscribedCodes = new ArrayList<>();
	/**
	 * Set by handleQuoteStruct and the HTTP callbacks, and cleared once the matching adapter
	 * refresh has been posted or run.
	 */
	private boolean indexChanged,commodityChanged,forexChanged;

	private int unselectedTextColor;
	private int selectedTextColor;
	private Drawable unselectedBackground,selectedBackground;
	/**
	 * Public and static, so the last tab (0 indices, 1 forex, 2 commodities) survives fragment
	 * recreation and is restored by switchTab at the end of initViews.
	 */
	public static int currentTab = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map lives statically in QuoteDataUtils, so only the first instance that finds it
		// empty fills it; its keys must match the quote codes ForexAdapter looks up.
		if (QuoteDataUtils.industryIndexMap.size() == 0) {
			QuoteDataUtils.industryIndexMap.put("FOREX.USD/HKD", R.drawable.com_talrotia_forex_hk);
			QuoteDataUtils.industryIndexMap.put("FOREX.USD/CNY", R.drawable.com_talrotia_forex_china);
			QuoteDataUtils.industryIndexMap.put("FOREX.USD/JPY", R.drawable.com_talrotia_forex_japan);
			QuoteDataUtils.industryIndexMap.put("FOREX.EUR/USD", R.drawable.com_talrotia_forex_euro);
			QuoteDataUtils.industryIndexMap.put("FOREX.GBP/USD", R.drawable.com_talrotia_forex_uk);
			QuoteDataUtils.industryIndexMap.put("FOREX.USD/CHF", R.drawable.com_talrotia_forex_swiss);
			QuoteDataUtils.industryIndexMap.put("FOREX.USD/CAD", R.drawable.com_talrotia_forex_canada);
			QuoteDataUtils.industryIndexMap.put("FOREX.AUD/USD", R.drawable.com_talrotia_forex_aus);
			QuoteDataUtils.industryIndexMap.put("FOREX.NZD/USD", R.drawable.com_talrotia_forex_nz);

			QuoteDataUtils.industryIndexMap.put("FOREX.USD/XAU", R.drawable.com_talrotia_commodity_gold);
			QuoteDataUtils.industryIndexMap.put("FOREX.USD/XAG", R.drawable.com_talrotia_commodity_silver);
			// The two oil entries hold R.attr ids, not drawable ids; ForexAdapter spots them by
			// BCO or WTI in the code and resolves them through obtainStyledAttributes, so any new
			// attribute-based icon needs the same check there.
			QuoteDataUtils.industryIndexMap.put("FOREX.USD/BCO", R.attr.com_talrotia_commodity_oil);
			QuoteDataUtils.industryIndexMap.put("FOREX.USD/WTI", R.attr.com_talrotia_commodity_oil);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.com_talrotia_market_global_layout, container, false);
		initViews();
        code108 = new String[]{"indexJson", "43"};
		return createView(rootView);
	}

	private void initViews() {
		listView = rootView.findViewById(R.id.listview);
		initPullToRefresh(rootView);
		// The list only gets the swipe helper when pull-to-refresh is enabled, whereas the WebView
		// below always gets it.
		if(swipe.getPullable()){
			listView.setSwipe(swipe);
		}

		TypedArray typedArray =  CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_trade_unselected_text, R.attr.com_talrotia_trade_unselected_bg});
		// The default -1 is 0xFFFFFFFF, opaque white, used when the theme lacks the attribute; the
		// TypedArray must be recycled only after both reads.
		unselectedTextColor = typedArray.getColor(0,-1);
		unselectedBackground = typedArray.getDrawable(1);
		typedArray.recycle();

		selectedTextColor = AuxiliaryUtil.getColor(com.qualevik.fidosdklib.R.color.white);
		selectedBackground = AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_dark_selected_bg);

		// This order must match the index cases in switchTab and updateAdForTab (0 indices, 1
		// forex, 2 commodities), and tabTextViews below must follow the same order.
		layoutTabs = new LinearLayout[]{
				rootView.findViewById(R.id.layout_index_menu),
				rootView.findViewById(R.id.forex_ll),
				rootView.findViewById(R.id.commodity_ll)
		};

		tabTextViews = new TransTextView[]{
				rootView.findViewById(R.id.global_index_tv),
				rootView.findViewById(R.id.forex_tv),
				rootView.findViewById(R.id.commodity_tv)
		};

		for (int i = 0; i < layoutTabs.length; i++) {
			final int tabIndex = i;
			layoutTabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passing true restarts the timer, so the data for the newly chosen tab is
					// fetched at once.
					switchTab(tabIndex,true);
					updateAdForTab(tabIndex);
				}
			});
		}

		commodityHeader = rootView.findViewById(R.id.commodity_header);
		forexHeader = rootView.findViewById(R.id.forex_header);
		dividerLine = rootView.findViewById(R.id.line);

		CommonUtils.reSizeView(commodityHeader, 0, 24);
		CommonUtils.reSizeView(forexHeader, 0, 24);

		webView = rootView.findViewById(R.id.webview);
		bottomRemarkLayout =  rootView.findViewById(R.id.bottom_remark_ll);

		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(false);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				// The index tab has no quote callback, so each finished page load is what ends the
				// spinner and, after a pull, the refresh state.
				setLoadingVisibility(false);
				if (isRefreshing) {
					completeRefresh();
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link the page follows is loaded in this same WebView rather than handed to
				// another app.
				view.loadUrl(url);
				return true;
			}
		});

		webView.setSwipe(swipe);
		webView.setBackgroundColor(Color.TRANSPARENT);
		indexAdapter = new IndexAdapter(indexMap);
		// Both adapters wrap the same resultMap from the base class; each shows only the codes in
		// the list updateAdapters gives it.
		commodityAdapter = new ForexAdapter(GlobalMarketFragment.this.resultMap);
		forexAdapter = new ForexAdapter(GlobalMarketFragment.this.resultMap);

		updateAdapters();
		// Restores the remembered tab without starting the timer, unlike a tab click, which passes
		// true.
		switchTab(currentTab,false);
	}

	/**
	 * Any index other than 0 or 1 falls into the commodity branch. Index 0 shows only the WebView;
	 * 1 and 2 share the list, divider and remark area and differ only in header and adapter.
	 */
	private void switchTab(int index, boolean isStartTimer){
		currentTab = index;
		if (index == 0) {
			commodityHeader.setVisibility(View.GONE);
			forexHeader.setVisibility(View.GONE);
			dividerLine.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			bottomRemarkLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		} else if(index == 1) {
			commodityHeader.setVisibility(View.GONE);
			forexHeader.setVisibility(View.VISIBLE);
			dividerLine.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			bottomRemarkLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(forexAdapter);
		} else {
			commodityHeader.setVisibility(View.VISIBLE);
			forexHeader.setVisibility(View.GONE);
			dividerLine.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			bottomRemarkLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(commodityAdapter);
		}
		// Highlights the chosen tab and resets the other two, so the visuals always follow
		// currentTab.
		for (int i = 0; i < layoutTabs.length; i++) {
			if(index == i){
				AuxiliaryUtil.setBackgroundDrawable(layoutTabs[i], selectedBackground);
				tabTextViews[i].setTextColor(selectedTextColor);
			} else {
				AuxiliaryUtil.setBackgroundDrawable(layoutTabs[i], unselectedBackground);
				tabTextViews[i].setTextColor(unselectedTextColor);
			}
		}
		if(isStartTimer) {
			startMyTimer(false);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the page becomes visible it reshows the refresh control, refreshes the ad for
		// the remembered tab and hides the side bar.
		if(isVisibleToUser){
			setRefreshVisibility(true);
			updateAdForTab(currentTab);
			CommonUtils.hideSideBar();

		}
	}

	private void updateAdForTab(int position) {
		// Ads change only when visibility isn't required or the fragment is visible. A null menu
		// callback skips the update, and positions outside 0 to 2 do nothing.
		if(!CommonUtils.requireVisible || isVisible){
			switch (position) {
				case 0:
					if(CommonUtils.getMenuChangedCallback()!=null){
						CommonUtils.getMenuChangedCallback().updateAD(BSAdAPI.getAd1Link(getContext(), BSAdAPI.Ad1LinkPage.MarketGlobalIndices));
					}
					break;
				case 1:
					if(CommonUtils.getMenuChangedCallback()!=null){
						CommonUtils.getMenuChangedCallback().updateAD(BSAdAPI.getAd1Link(getContext(),BSAdAPI.Ad1LinkPage.MarketGlobalFx));
					}
					break;
				case 2:
					if(CommonUtils.getMenuChangedCallback()!=null){
						CommonUtils.getMenuChangedCallback().updateAD(BSAdAPI.getAd1Link(getContext(),BSAdAPI.Ad1LinkPage.MarketGlobalProduct));
					}
					break;
				default:
					break;
			}
		}
	}

	public void onPause() {
		super.onPause();
		// webView is set only in initViews, so this check covers pause or resume before the view
		// exists.
		if (this.webView != null) {
			this.webView.onPause();
		}
	}

	public void onResume() {
		super.onResume();
		if (this.webView != null) {
			this.webView.onResume();
		}
	}

	public void removeRequest(){
        // Unless isHkQuoteTypeSs is true this does nothing, not even the super call; otherwise
        // every code in subscribedCodes is unsubscribed and the list emptied, so the next
        // sendRequest starts from nothing.
        if(!ConfigurationUtils.isHkQuoteTypeSs()){
            return;
        }
        super.removeRequest();
        QuoteRequests.removeMarketCommodityForex(subscribedCodes);
		subscribedCodes.clear();
	}

	public void sendRequest(boolean hasShow){
		if(!ConfigurationUtils.isHkQuoteTypeSs()){
			return;
		}
		// A true hasShow skips the request entirely and leaves subscribedCodes as it was.
		if(hasShow){
			return;
		}
		// Commodity codes go first, then forex; a code found in both lists appears twice.
		requestCodes.clear();
		requestCodes.addAll(commodityCodes);
		requestCodes.addAll(forexCodes);

		// With commandType "2" only changes are sent: the first list from checkCodes is subscribed
		// and the second unsubscribed. In either branch subscribedCodes ends as a copy of
		// requestCodes.
		if (commandType.equals("2")) {
			List<String>[] codes = checkCodes(requestCodes,subscribedCodes);
			QuoteRequests.removeMarketCommodityForex(codes[1]);
			QuoteRequests.requestMarketCommodityForex(codes[0]);
			subscribedCodes.clear();
			subscribedCodes.addAll(requestCodes);
		} else {
			QuoteRequests.requestMarketCommodityForex(requestCodes);
			subscribedCodes.clear();
			subscribedCodes.addAll(requestCodes);
		}
	}

	private void updateAdapters() {
		// setList receives the list objects themselves, so this must run after structList has
		// replaced commodityCodes and forexCodes; indexAdapter uses the base class codes list.
		indexAdapter.setList(codes);
		commodityAdapter.setList(commodityCodes);
		forexAdapter.setList(forexCodes);
	}

	@Override
	public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> changeMap) {
		// indexMap is checked first, so a code also found in a commodity or forex list updates
		// only the index entry. Commodities pass scale 2 and forex scale 4 to setReturnData, and
		// codes in none of the three sets are ignored.
		String qcode = quoteStruct.getCode();
		Map<String, Object> result = quoteStruct.getFieldValueMap();
		if(TextUtils.isEmpty(qcode)){
			return;
		}
		if(indexMap.containsKey(qcode)){
            updateIndexItem(indexMap.get(qcode),result);
            indexChanged=true;
        }else if(commodityCodes.contains(qcode)){
			setReturnData(2, (QuoteData)this.resultMap.get(qcode),result);
			commodityChanged=true;
		}else if(forexCodes.contains(qcode)){
			setReturnData(4,(QuoteData)this.resultMap.get(qcode),result);
			forexChanged=true;
		}

        // Stays true while any flag is still waiting from an earlier update that handleUI has not
        // yet consumed.
        isNeedRefresh = (indexChanged||commodityChanged||forexChanged);

	}

	@Override
	public void handleUI(HashMap<String, Object> changeMap) {
        // Each flag is cleared as soon as its notify is posted, not when it runs, while
        // setLoadingVisibility runs directly on the calling thread.
        if(indexChanged){
            mainHandler.post(indexAdapter::notifyDataSetChanged);
            indexChanged=false;
        }
        if (commodityChanged) {
			mainHandler.post(commodityAdapter::notifyDataSetChanged);
			commodityChanged = false;
		}
		if (forexChanged) {
			mainHandler.post(forexAdapter::notifyDataSetChanged);
			forexChanged = false;
		}
		setLoadingVisibility(false);
	}


    /**
     * Only keys present in result are touched, so a partial update keeps the other fields, and a
     * key present with a null value blanks its field. 41 fills high, 42 low, 53 iep and 52 iev,
     * each formatted with the given scale. A null group, meaning a code buildCodeList never
     * registered, is skipped.
     */
    public void setReturnData(int scale, QuoteData group, Map<String, Object> result) {
        if (group != null) {
            if (result.containsKey("41")) {
                group.setHigh(result.get("41") == null ? "" : StringUtil.formatRoundNumber(result.get("41"), scale));
            }
            if (result.containsKey("42")) {
                group.setLow(result.get("42") == null ? "" : StringUtil.formatRoundNumber(result.get("42"), scale));
            }
            if (result.containsKey("53")) {
                group.setIep(result.get("53") == null ? "" : StringUtil.formatRoundNumber(result.get("53"), scale));
            }
            if (result.containsKey("52")) {
                group.setIev(result.get("52") == null ? "" : StringUtil.formatRoundNumber(result.get("52"), scale));
            }
        }
    }

    /**
     * Follows the same partial-update rule as setReturnData but with a fixed 2 and the false flag;
     * 40 and 36 go through formateChg without the null-to-empty guard the other fields have.
     */
    private void updateIndexItem(IndexQuote indexQuote, Map<String, Object> result){
        if (result.containsKey("40")) {
            indexQuote.setChange(StringUtil.formateChg(result.get("40"), 2, true));
        }
        if (result.containsKey("36")) {
            indexQuote.setPerChg(StringUtil.formateChg(result.get("36"), 2, true));
        }
        if (result.containsKey("34")) {
            indexQuote.setNominal(result.get("34") == null? "" : StringUtil.formatRoundNumber(result.get("34"), 2,false));
        }
        if (result.containsKey("41")) {
            indexQuote.setHigh(result.get("41") == null? "" : StringUtil.formatRoundNumber(result.get("41"),2,false));
        }
        if (result.containsKey("42")) {
            indexQuote.setLow(result.get("42") == null? "" : StringUtil.formatRoundNumber(result.get("42"),2,false));
        }
        if (result.containsKey("49")) {
            indexQuote.setClose(result.get("49")==null ? "" : StringUtil.formatRoundNumber(result.get("49"),2,false));
        }
    }

    @Override
	public void startMyTimer(boolean useHttp) {
		// Dispatches on currentTab. Tab 0 builds the index page URL and loads it through mHandler,
		// and tab 1 always fetches forex over HTTP. Tab 2 fetches commodities over HTTP unless
		// isHkQuoteTypeSs is true, in which case the base timer runs; useHttp matters only in that
		// last case.
		switch (currentTab) {
			case 0:
			   mHandler.post(new Runnable() {
					@Override
					public void run() {
						String region = SettingHelper.getFramingLanguage();
						// A dark theme sends an empty theme value and a light one sends "light";
						// upDownColor 1 gives upcolor green, and any other value gives red.
						String theme = SettingHelper.isDarkTheme() ? "" : "light";
						String upcolor = SettingLibHelper.upDownColor==1 ? "green" : "red";
						// The domain comes from getReplacedDomain with the framing language, and
						// theme and upcolor are added as query parameters.
						String url = new QueryParamsBuilder()
							.addParameter("theme",theme)
							.addParameter("upcolor",upcolor)
							.build(UrlRequest.MarketInfoRequest.GlobalIndexRequest.GlobalIndex.INSTANCE.getReplacedDomain(region));
						webView.loadUrl(url);
					}
				});
				break;
			case 1:
				DataRequests.requestMarketForex(new RefreshContentLibFragment.RefreshCallback() {
					@Override
					public void handleQuoteData(QuoteQueue quoteQueue) {
						// Only codes in forexCodes are applied and the rest of the batch is
						// skipped; an empty queue leaves forexChanged as it was.
						if (quoteQueue.size() > 0) {
							List<QuoteStruct> queue = quoteQueue.getQueue();
							for(QuoteStruct quoteStruct:queue){
								String qcode = quoteStruct.getCode();
								Map<String, Object> result = quoteStruct.getFieldValueMap();
								if(TextUtils.isEmpty(qcode)){
									continue;
								}
								if(forexCodes.contains(qcode)){
                                    setReturnData( 4, (QuoteData) GlobalMarketFragment.this.resultMap.get(qcode), result);
									forexChanged=true;
								}
							}
						}
						if (forexChanged) {
							// The refresh and the clearing of forexChanged happen together in the
							// posted runnable, so the flag stays set until the list has actually
							// been refreshed.
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									setLoadingVisibility(false);
									if (isRefreshing) {
										completeRefresh();
									}
									forexAdapter.notifyDataSetChanged();
									forexChanged = false;
								}
							});
						}
					}

					@Override
					public void errorResponse() {
						// On error only the spinner and pull-refresh state are ended; quotes
						// already shown stay as they are.
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								setLoadingVisibility(false);
								if (isRefreshing) {
									completeRefresh();
								}
							}
						});
					}

					@Override
					public void handleTime(String[] timeArray) {

					}
				}, StringUtil.convertToString(forexCodes));

				break;
			case 2:
                // Same flow as the forex case, but over commodityCodes with scale 2 and
                // commodityChanged.
                if(!ConfigurationUtils.isHkQuoteTypeSs()){
                    DataRequests.requestMarketCommodity(new RefreshContentLibFragment.RefreshCallback() {
                        @Override
                        public void handleQuoteData(QuoteQueue quoteQueue) {
                            if (quoteQueue.size() > 0) {
                                List<QuoteStruct> queue = quoteQueue.getQueue();
                                for(QuoteStruct quoteStruct:queue){
                                    String qcode = quoteStruct.getCode();
                                    Map<String, Object> result = quoteStruct.getFieldValueMap();
                                    if(TextUtils.isEmpty(qcode)){
                                        continue;
                                    }
                                    if(commodityCodes.contains(qcode)){
                                        setReturnData(2, (QuoteData)GlobalMarketFragment.this.resultMap.get(qcode),result);
                                        commodityChanged=true;
                                    }
                                }
                            }
                            if (commodityChanged) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setLoadingVisibility(false);
                                        if (isRefreshing) {
                                            completeRefresh();
                                        }
                                        commodityAdapter.notifyDataSetChanged();
                                        commodityChanged = false;
                                    }
                                });
                            }
                        }
                        @Override
                        public void errorResponse() {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setLoadingVisibility(false);
                                    if (isRefreshing) {
                                        completeRefresh();
                                    }
                                }
                            });
                        }
                        @Override
                        public void handleTime(String[] timeArray) {

                        }
                    }, StringUtil.convertToString(commodityCodes));
                }else{
                    // When isHkQuoteTypeSs is true the commodity tab uses the base class timer
                    // instead, with useHttp passed through.
                    super.startMyTimer(useHttp);
                }
				break;
			default:
				break;
		}
	}


	@Override
	public void structList() {
		// resultMap is cleared before buildCodeList refills it, so entries for dropped codes
		// vanish and every kept code restarts as a fresh QuoteData holding only its name. The
		// adapters get the new lists only when the mHandler post runs, so until then they still
		// hold the old lists while resultMap already has the new entries.
		super.structList();
		if(this.resultMap!=null){
			this.resultMap.clear();
		}
		commodityCodes = buildCodeList(MarketDataCache.getScreenList("CommodityList"));
		forexCodes = buildCodeList(MarketDataCache.getScreenList("ForexList"));

        mHandler.post(new Runnable() {
			@Override
			public void run() {
				updateAdapters();
			}
		});
	}

	private List<String> buildCodeList(List<SecurityInfo> dataList) {
        List<String> codeList = new ArrayList<>();
		// A null dataList gives an empty list. A code listed twice is added twice, and its map
		// entry is overwritten by the later one.
		int size = dataList == null ? 0 : dataList.size();
		for (int i = 0; i < size; i++) {
			String code = dataList.get(i).getCode();
			codeList.add(code);
			// Register a fresh quote entry for each listed code
			QuoteData quoteData = new QuoteData(code);
			quoteData.setName(dataList.get(i).getName());
            resultMap.put(code, quoteData);
		}

		return codeList;
	}

	/**
	 * Binds rows from the indexMap handed in by the fragment, keyed by the adapter's own codeList;
	 * a code with no IndexQuote leaves the row's views unchanged.
	 */
	private class IndexAdapter extends BaseListAdapter {
		private HashMap<String,IndexQuote> indexMap = new HashMap<>();
		Object[] arrowColorInfo = null;
		IndexAdapter(HashMap<String,IndexQuote> indexMap) {
			this.indexMap = indexMap;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			IndexViewHolder indexViewHolder;
			if (convertView == null) {
				indexViewHolder = new IndexViewHolder();
				convertView = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_market_index_title_item, parent,false);
                indexViewHolder.nameView = convertView.findViewById(R.id.name);
				indexViewHolder.nominalView =convertView.findViewById(R.id.nominal);
				indexViewHolder.changeView =convertView.findViewById(R.id.change);
				indexViewHolder.changePerView = convertView.findViewById(R.id.change_per);
				indexViewHolder.arrowView = convertView.findViewById(R.id.arrow_img);
				indexViewHolder.highLowView = convertView.findViewById(R.id.high_low);

				convertView.setTag(indexViewHolder);
			} else {
				indexViewHolder = (IndexViewHolder) convertView.getTag();
			}
			// The text size is applied on every bind, not only when the row is created.
			CommonUtils.setTextSize(indexViewHolder.nameView, 16);
			IndexQuote quote = indexMap.get(codeList.get(position));
			if(quote!=null){
                indexViewHolder.nameView.setText(quote.getName());
				indexViewHolder.nominalView.setText(quote.getNominal());
				indexViewHolder.changeView.setText(quote.getChange());
				// A percent change of "1.23" shows as "(1.23%)", and an empty one shows nothing.
				if(!quote.getPerChg().equals("")){
					indexViewHolder.changePerView.setText("("+quote.getPerChg()+"%)");
				}else{
					indexViewHolder.changePerView.setText("");
				}

				// The range is blank only when both ends are empty; low "100.00" with an empty
				// high still shows "100.00-".
				if(quote.getHigh().equals("") && quote.getLow().equals("")){
					indexViewHolder.highLowView.setText("");
				}else{
					indexViewHolder.highLowView.setText(quote.getLow() +"-"+ quote.getHigh());
				}
				// Color, arrow drawable and visibility come back in slots 0, 1 and 2, derived from
				// the change string; a null result leaves the previous colors and arrow.
				arrowColorInfo = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, quote.getChange());
				if (arrowColorInfo != null) {
					indexViewHolder.nominalView.setTextColor((Integer) arrowColorInfo[0]);
					indexViewHolder.changeView.setTextColor((Integer) arrowColorInfo[0]);
					indexViewHolder.changePerView.setTextColor((Integer) arrowColorInfo[0]);
					indexViewHolder.arrowView.setImageDrawable((Drawable) arrowColorInfo[1]);
					indexViewHolder.arrowView.setVisibility((Integer) arrowColorInfo[2]);
					CommonUtils.reSizeView(indexViewHolder.arrowView, CommonUtils.defaultSpacing, CommonUtils.defaultPadding);
				}
			}
			return convertView;
		}
        class IndexViewHolder{
			TextView nameView;
			ImageView arrowView;
			TransTextView nominalView;
			TransTextView changeView;
			TransTextView changePerView;
			TransTextView highLowView;
		}
	}

	private class ForexAdapter extends BaseListAdapter {
		public Map<String, Object> priceMap = new HashMap<String, Object>();
		private String usdSuffix;
		/**
		 * priceMap is the fragment's resultMap, and structList clears and refills that same
		 * object, so the rows see the new entries without the adapter being rebuilt.
		 */
		ForexAdapter(Map<String, Object> priceMap) {
			this.priceMap = priceMap;
			usdSuffix = CommonUtils.getString(R.string.com_talrotia_usd);
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ForexViewHolder forexViewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_forex_listitem, parent,false);
				ViewGroup.LayoutParams params = convertView.getLayoutParams();
				// The row height scales 45 by both factors and truncates to int; getResize() 1.0
				// and screenScale 2.0 give 90.
				params.height = (int) (CommonUtils.getResize() * 45.0F * CommonUtils.screenScale);
				forexViewHolder = new ForexViewHolder();
				forexViewHolder.nameView =convertView.findViewById(R.id.name);
				forexViewHolder.highView =convertView.findViewById(R.id.high);
				forexViewHolder.lowView =convertView.findViewById(R.id.low);
				forexViewHolder.bidView = convertView.findViewById(R.id.bid);
				forexViewHolder.askView = convertView.findViewById(R.id.ask);

				forexViewHolder.iconView = convertView.findViewById(com.qualevik.fidosdklib.R.id.icon);
				CommonUtils.reSizeView(forexViewHolder.iconView, 21, 16);
				convertView.setTag(forexViewHolder);
			} else {
				forexViewHolder = (ForexViewHolder) convertView.getTag();
			}
			// Quotes are looked up by the row's code; a code without a QuoteData leaves the
			// recycled row showing its old content.
			QuoteData quote = (QuoteData) priceMap.get(codeList.get(position));

			if (quote != null) {
				String code = quote.getCode();
				String name = quote.getName();
				if(name!=null){
					// Strips every occurrence of the usdSuffix text and then every slash, so what
					// remains is the name without that suffix or separators.
					String replace = name.replace(usdSuffix, "");
					replace = replace.replace("/","");
					forexViewHolder.nameView.setText(replace);
				}else{
					forexViewHolder.nameView.setText("");
				}
				// iep fills the bid column and iev the ask column, fed by fields 53 and 52 in
				// setReturnData.
				forexViewHolder.bidView.setText(quote.getIep());
				forexViewHolder.askView.setText(quote.getIev());
				forexViewHolder.highView.setText(quote.getHigh());
				forexViewHolder.lowView.setText(quote.getLow());

				// Codes with no icon entry get INVISIBLE rather than GONE, so the icon keeps its
				// space and names stay aligned.
				if (QuoteDataUtils.industryIndexMap.get(code) != null) {
					forexViewHolder.iconView.setVisibility(View.VISIBLE);
					// The oil codes map to theme attributes, so their drawable is resolved from
					// the current theme; every other code maps straight to a drawable id.
					if(code.contains("BCO") || code.contains("WTI")){
						TypedArray typedArray = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{(int)QuoteDataUtils.industryIndexMap.get(code)});
						forexViewHolder.iconView.setImageDrawable(typedArray.getDrawable(0));
						typedArray.recycle();
					}else {
						forexViewHolder.iconView.setImageResource(QuoteDataUtils.industryIndexMap.get(code));
					}
				}else{
					forexViewHolder.iconView.setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}
        class ForexViewHolder{
			ImageView iconView;
			TransTextView nameView;
			TransTextView bidView;
			TransTextView askView;
			TransTextView highView;
			TransTextView lowView;
		}
	}

}
