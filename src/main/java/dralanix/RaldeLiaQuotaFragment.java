/*
 * Shows quota, balance and net buy-sell figures for four groups of market codes, plus a pager of
 * history pages, each with a 10-day chart and list and a 12-month list. onCreateView fills the
 * code lists and builds the views. sendRequest then subscribes the streaming codes or polls the
 * rest through QuoteCallback, and fetches history for the selected page. setReturnData stores
 * field 37 per code, and handleUI renders the live figures from it. History replies fill shared
 * row lists and the page that asked, after which updatePagerHeight resizes the pager; the static
 * selectedIndex ties these steps together until onDestroyView resets it.
 */
package dralanix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.TalroTiaUserUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.ViewPagerScrollView;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.TabbedSubMenuFragment;
import com.talrotia.library.marketquote.basefragments.ViewModeQuoteListFragment;
import com.android.volley.Response;

import app.url.ServletEndpoint;
import app.banner.LoopPagerAdapter;
import quota.history.QuotaHistoryAdapter;
import quota.history.BaseQuotaAdapter;
import quota.history.NorthboundQuotaAdapter;
import quota.history.SouthboundQuotaAdapter;
import ui.stock.QuotaFormatter;
import app.quote2.QuoteData;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import screen.ScreenRefresher;
import app.quote.QuoteRequests;
import app.quote.DataRequests;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 沪深港通额度
 */
public class RaldeLiaQuotaFragment extends ViewModeQuoteListFragment {
	
	public View rootView;
	public TransTextView shSdq, szZdq, hkHdq, hkKdq;
	public TransTextView shSdl, szZdl, hkHdl, hkKdl;
	public TransTextView shCapFlow, szCapFlow, hkHCapFlow, hkKCapFlow;
	public TabPagerStrip connectTabStrip, topTabStrip;
	public ViewPager viewPager;
	public ViewPagerScrollView scrollLayout;
	/**
	 * One holder per tab title, built by createPageViews and indexed both by pager position and by
	 * selectedIndex.
	 */
	public PageHolder[] pageHolders;
	
	/**
	 * Codes polled through DataRequests when the HK quote type is not SS; in the SS case they go
	 * to streamingCodes instead.
	 */
	public final List<String> nonStreamingCodes = new ArrayList<String>();
	/**
	 * Field 37 of each code as a long, with Long.MIN_VALUE meaning no value yet.
	 * structureDataForSort seeds every code with it, and setNetFlowText reads the buy and sell
	 * totals from here.
	 */
	public final HashMap<String, Long> valueByCode = new HashMap<String, Long>();
	/**
	 * Static, so the selected page carries over when the view is recreated, until onDestroyView
	 * sets it back to 0; updatePagerHeight and sendRequest both rely on it.
	 */
	public static int selectedIndex = 0;
	public String[] tabTitles;
	/**
	 * Kept in a field so the global layout listener can rerun the same positioning.
	 */
	public MyScrollView.OnScrollListener scrollListener;

	/** 存储历史行情数据 */
	public final List<HashMap<String, String>> last10DaysRows = new ArrayList<HashMap<String, String>>();
	public final List<HashMap<String, String>> last12MonthsRows = new ArrayList<HashMap<String, String>>();
	/**
	 * Cleared once the user drags the pager; from then on onPageScrolled turns off pulling on the
	 * swipe layout.
	 */
	public boolean pullEnabled = true;
	/**
	 * Page roots in tab order, handed to LoopPagerAdapter.
	 */
	public final List<View> pageViews = new ArrayList<View>();

	// 近10天数据的格式化结果, 后两项用于柱状图
	public final List<String> tenDayDates = new ArrayList<String>();
	public final List<String> chartValues = new ArrayList<String>();
	public final List<String> chartLabels = new ArrayList<String>();

	/**
	 * Codes subscribed for streaming updates when the HK quote type is SS.
	 */
	public final List<String> streamingCodes = new ArrayList<String>();
	/**
	 * Streaming codes last sent to the server, which checkCodes uses as the baseline for its diff;
	 * removeRequest empties it.
	 */
	public final List<String> requestedCodes = new ArrayList<String>();

	/**
	 * With fullRefresh true the streaming step is skipped, and only the polling and history
	 * requests go out. Under update type 1 only the difference from requestedCodes is sent; any
	 * other update type resends every streaming code.
	 */
	@Override
	public void sendRequest(boolean fullRefresh) {
        if ((streamingCodes.size() > 0) && !fullRefresh) {
            // sending streaming request to server
            if (SettingLibHelper.updateType == 1) {
                	// find codes to add and codes to remove
                	List<String>[] lists = checkCodes(streamingCodes, requestedCodes);

                	// streaming codes need to request
                	if (lists[0].size() > 0) {
                		QuoteRequests.requestMarketConnectQuota(lists[0]);
                		// The baseline becomes the full streaming set only after an add is sent,
                		// so a pass with removals alone leaves requestedCodes unchanged.
                		requestedCodes.clear();
                		requestedCodes.addAll(streamingCodes);
                	}
                	
                	// streaming codes need to remove
                	if (lists[1].size() > 0) {
                		QuoteRequests.removeMarketConnectQuota(lists[1]);
                	}
            }
            // other update types: request all streaming codes
            else {
            		QuoteRequests.requestMarketConnectQuota(streamingCodes);
            }
        }

		if (nonStreamingCodes.size() > 0) {
			// Replies come back through QuoteCallback, which posts the merged map to
			// deliverQuoteData.
			DataRequests.requestQuota(new QuoteCallback(this), QuoteUtils.convertToString(nonStreamingCodes));
		}

		// 沪/深港通 10 天和 12月历史数据
		requestQuotaData(selectedIndex);
	}

	@Override
	public void removeRequest() {
		// Unsubscribing happens only under update type 1. Clearing requestedCodes makes the next
		// sendRequest treat every streaming code as new.
		super.removeRequest();

		if (SettingLibHelper.updateType == 1) {
			// send remove streaming quota codes
			if (streamingCodes.size() > 0) {
				QuoteRequests.removeMarketConnectQuota(streamingCodes);
				requestedCodes.clear();
			}
        }
	}

	@Override
	public void forceRefresh() {
		// Removing first clears requestedCodes, so under update type 1 the sendRequest that
		// follows resubscribes the whole streaming set.
		super.forceRefresh();
		removeRequest();
		sendRequest(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.com_talrotia_raldelia_quota, container, false);

		// Runs before initViews and createView, so codes, fieldList and valueByCode are ready
		// before the views are built.
		initCodeLists();
		initViews(inflater.getContext());

		return createView(rootView);
	}

	@Override
	public void setReturnData(String givenCode, QuoteData quote, Map<String, Object> returnedFields) {
		// Only field 37 is used. The eight quota and balance codes keep it as turnover for
		// formatTurnoverOrDash and formatTurnoverBalance. Every other code gets an empty turnover
		// and is read through valueByCode instead.
		if(returnedFields.containsKey("37")) {
			quote.setTurnover((givenCode.equals("HSIS.SDQ") || 
								givenCode.equals("GLOBAL.HDQ") || 
								givenCode.equals("HSIS.ZDQ") || 
								givenCode.equals("GLOBAL.KDQ") || 
								givenCode.equals("GLOBAL.SDL") || 
								givenCode.equals("GLOBAL.HDL")|| 
								givenCode.equals("GLOBAL.ZDL")|| 
								givenCode.equals("GLOBAL.KDL")) && returnedFields.get("37") != null 
								? ("" + returnedFields.get("37")) : "");
		}
		// Every code lands here, including the buy and sell totals. An empty value becomes
		// Long.MIN_VALUE, so setNetFlowText shows "--" for that group.
		valueByCode.put(givenCode, StringUtil.isEmpty("" + returnedFields.get("37")) ? Long.MIN_VALUE : StringUtil.parseToLong("" + returnedFields.get("37")));
	}

	@Override
	public void structureDataForSort(List<String> codes) {
		// Seeding each code with Long.MIN_VALUE gives setNetFlowText an entry to compare for every
		// code before any data arrives.
		super.structureDataForSort(codes);
		for (String code : codes) {
			valueByCode.put(code, Long.MIN_VALUE);
		}
	}

	@Override
	public void handleUI(HashMap<String, Object> dataMap) {

        // dataMap is not read. The quota, balance and flow fields are redrawn from resultMap and
        // valueByCode on every call.
        shSdq.setText(formatTurnoverOrDash("HSIS.SDQ"));
        szZdq.setText(formatTurnoverOrDash("HSIS.ZDQ"));
        hkHdq.setText(formatTurnoverOrDash("GLOBAL.HDQ"));
        hkKdq.setText(formatTurnoverOrDash("GLOBAL.KDQ"));

		shSdl.setText(formatTurnoverBalance("GLOBAL.SDL"));
		szZdl.setText(formatTurnoverBalance("GLOBAL.ZDL"));
		hkHdl.setText(formatTurnoverBalance("GLOBAL.HDL"));
		hkKdl.setText(formatTurnoverBalance("GLOBAL.KDL"));

		// Each net flow pairs the buy code with the sell code of the same group.
		setNetFlowText(shCapFlow, "HSIS.SBT", "HSIS.SST");
		setNetFlowText(szCapFlow, "HSIS.ZBT", "HSIS.ZST");
		setNetFlowText(hkHCapFlow, "HSIS.HBT", "HSIS.HST");
		setNetFlowText(hkKCapFlow, "HSIS.KBT", "HSIS.KST");
	}

	@Override
	public void _refreshUI(Message msg) {
		super._refreshUI(msg);

		switch (msg.what) {
		case 10086:
			BaseFragment parent = (BaseFragment) getParentFragment();
			if (parent != null) {
				// Given the first test, the second reduces to the HK quote type check. The refresh
				// button therefore hides only when streaming right is available and the type is
				// SS, the same case in which initViews uses initPullToRefresh; otherwise the
				// button and the static top layout are shown.
				if (CommonUtils.isStreamingRightAvailable() && (!CommonUtils.isStreamingRightAvailable() || ConfigurationUtils.isHkQuoteTypeSs())) {
					parent.refresh.setVisibility(View.GONE);
				} else {
					parent.refresh.setVisibility(View.VISIBLE);
					if (TabbedSubMenuFragment.topLayout != null){
						TabbedSubMenuFragment.topLayout.setVisibility(View.VISIBLE);
					}
				}
			}
			break;
		// msg.obj must be the String[] of times. The text goes to the static leftText, as in
		// QuoteCallback.handleTime.
		case 7859631:
			// 更新最新刷新时间
			String[] times = (String[]) msg.obj;
			String remark = QuoteUtils.getLatestRefreshTime(times, "HK");
			TabbedSubMenuFragment.leftText.setText(CommonUtils.resources.getString(R.string.com_talrotia_ashare_quota_remark) + remark);
			break;
		}

	}

	/** 各指标对应的codes **/
	private void initCodeLists() {
		// codes and fieldList belong to the parent list fragment, and field 37 is the only field
		// requested.
		streamingCodes.clear();
		codes.clear();
		fieldList.clear();

		fieldList.add("37");

		codes.add("GLOBAL.HDQ");
		codes.add("GLOBAL.HDL");
		codes.add("HSIS.HBT");
		codes.add("HSIS.HST");

		codes.add("HSIS.SDQ");
		codes.add("GLOBAL.SDL");
		codes.add("HSIS.SBT");
		codes.add("HSIS.SST");

		codes.add("HSIS.ZDQ");
		codes.add("GLOBAL.ZDL");
		codes.add("HSIS.ZBT");
		codes.add("HSIS.ZST");

		codes.add("GLOBAL.KDQ");
		codes.add("GLOBAL.KDL");
		codes.add("HSIS.KBT");
		codes.add("HSIS.KST");

		// The same sixteen codes go either to streaming or to polling, chosen by the HK quote
		// type.
		if (ConfigurationUtils.isHkQuoteTypeSs()) {
			streamingCodes.add("HSIS.SDQ");
			streamingCodes.add("GLOBAL.SDL");
			streamingCodes.add("HSIS.SBT");
			streamingCodes.add("HSIS.SST");

			streamingCodes.add("HSIS.ZDQ");
			streamingCodes.add("GLOBAL.ZDL");
			streamingCodes.add("HSIS.ZBT");
			streamingCodes.add("HSIS.ZST");

			streamingCodes.add("GLOBAL.HDL");
			streamingCodes.add("GLOBAL.HDQ");
			streamingCodes.add("HSIS.HBT");
			streamingCodes.add("HSIS.HST");

			streamingCodes.add("GLOBAL.KDL");
			streamingCodes.add("GLOBAL.KDQ");
			streamingCodes.add("HSIS.KBT");
			streamingCodes.add("HSIS.KST");
		} else {
			nonStreamingCodes.add("HSIS.SDQ");
			nonStreamingCodes.add("GLOBAL.SDL");
			nonStreamingCodes.add("HSIS.SBT");
			nonStreamingCodes.add("HSIS.SST");

			nonStreamingCodes.add("HSIS.ZDQ");
			nonStreamingCodes.add("GLOBAL.ZDL");
			nonStreamingCodes.add("HSIS.ZBT");
			nonStreamingCodes.add("HSIS.ZST");

			nonStreamingCodes.add("GLOBAL.HDL");
			nonStreamingCodes.add("GLOBAL.HDQ");
			nonStreamingCodes.add("HSIS.HBT");
			nonStreamingCodes.add("HSIS.HST");

			nonStreamingCodes.add("GLOBAL.KDL");
			nonStreamingCodes.add("GLOBAL.KDQ");
			nonStreamingCodes.add("HSIS.KBT");
			nonStreamingCodes.add("HSIS.KST");
		}

		// Runs after codes is complete, so every code gets its Long.MIN_VALUE seed.
		structureDataForSort(codes);
	}

	/**
	 * A missing quote or an empty turnover shows "--", and -1 shows a fixed resource string. Any
	 * other value goes through StringUtil.formatToKBM with 2 as its second argument.
	 */
	private String formatTurnoverOrDash(String code) {
		QuoteData quote = (QuoteData) resultMap.get(code);
		if (quote == null) return "--";
		String turnover = quote.getTurnover();
		if (TextUtils.isEmpty(turnover)) return "--";
		if (StringUtil.parseToLong(turnover) == -1L) {
			return CommonUtils.getString(R.string.com_talrotia_connect_quota_available);
		}
		return StringUtil.formatToKBM(StringUtil.parseToLong(turnover), 2);
	}

	/**
	 * Unlike the quota text, missing data here yields an empty string. A formatted value gets a
	 * resource-string prefix, and the formatter receives 0 as its second argument.
	 */
	private String formatTurnoverBalance(String code) {
		QuoteData quote = (QuoteData) resultMap.get(code);
		if (quote == null) return "";
		String value = quote.getTurnover();
		if (TextUtils.isEmpty(value)) return "";
		String formatted = StringUtil.formatToKBM(StringUtil.parseToLong(value), 0);
		return TextUtils.isEmpty(formatted) ? "" : CommonUtils.getString(R.string.com_talrotia_connect_quota_balance_of_total) + formatted;
	}

	private void setNetFlowText(TransTextView view, String buyCode, String sellCode) {
		if (view == null) return;
		// Long.MIN_VALUE marks a code with no value, and either code missing shows "--". Example:
		// buy 500 and sell 300 give net 200, shown in the up colour; equal totals give 0, which
		// also shows "--".
		if (valueByCode.get(buyCode) == Long.MIN_VALUE || valueByCode.get(sellCode) == Long.MIN_VALUE) {
			view.setText("--");
			return;
		}
		double net = valueByCode.get(buyCode) - valueByCode.get(sellCode);
		if (net != 0) {
			view.setText(StringUtil.format2KBMIncludeLan(net, 2, true));
			// Colour is set only for a nonzero net, so a "--" keeps whatever colour the view last
			// had.
			view.setTextColor(CommonUtils.getColorByUpDown(net > 0));
		} else {
			view.setText("--");
		}
	}

	/**
	 * 布局初始化
	 */
	private void initViews(Context context) {
        // The number of tab titles sets the page count in createPageViews. requestQuotaData maps
        // positions 0 to 3 to column sets.
        tabTitles = CommonUtils.getArray(R.array.com_talrotia_connect_quota_array);

		LinearLayout shHkNorthLayout = rootView.findViewById(R.id.sh_hk_north_layout);
		LinearLayout shHkSouthLayout = rootView.findViewById(R.id.sh_hk_south_layout);
		LinearLayout szHkNorthLayout = rootView.findViewById(R.id.sz_hk_north_layout);
		LinearLayout szHkSouthLayout = rootView.findViewById(R.id.sz_hk_south_layout);

		hkHdq = rootView.findViewById(R.id.hk_hdq);
		hkHdl = rootView.findViewById(R.id.hk_hdl);
		hkHCapFlow = rootView.findViewById(R.id.hk_h_cap_flow);
		hkKdq = rootView.findViewById(R.id.hk_kdq);
		hkKdl = rootView.findViewById(R.id.hk_kdl);
		hkKCapFlow = rootView.findViewById(R.id.hk_k_cap_flow);

		shSdq = rootView.findViewById(R.id.sh_sdq);
		shSdl = rootView.findViewById(R.id.sh_sdl);
		shCapFlow = rootView.findViewById(R.id.sh_cap_flow);

		szZdq = rootView.findViewById(R.id.sz_zdq);
		szZdl = rootView.findViewById(R.id.sz_zdl);
		szCapFlow = rootView.findViewById(R.id.sz_cap_flow);

		connectTabStrip = rootView.findViewById(R.id.quota_connect_tab);
		topTabStrip = rootView.findViewById(R.id.top_tab);

		viewPager = rootView.findViewById(R.id.viewpage);
		scrollLayout = rootView.findViewById(R.id.scroll_layout);

		// With streaming right and HK quote type SS, the parent's initPullToRefresh handles the
		// pull layout. Otherwise a pull on refresh_layout triggers a full request.
		if (CommonUtils.isStreamingRightAvailable() && ConfigurationUtils.isHkQuoteTypeSs()) {
			initPullToRefresh(rootView);
		} else {
			swipe = rootView.findViewById(R.id.refresh_layout);
			swipe.setOnRefreshListener(() -> {
                isRefreshing = true;
                performRequest(true);
            });
		}

		// The scroll view receives the swipe layout only when that layout can pull.
		if (swipe.getPullable()) {
			scrollLayout.setSwipe(swipe);
		}

		shHkSouthLayout.setOnClickListener(v -> StockViewHelper.startCommonActWithTitle(R.string.com_talrotia_ashare_hk_sh_title, 40));
		szHkSouthLayout.setOnClickListener(v -> StockViewHelper.startCommonActWithTitle(R.string.com_talrotia_ashare_hk_sz_title, 41));
		shHkNorthLayout.setOnClickListener(v -> StockViewHelper.startCommonActWithTitle(R.string.com_talrotia_ashare_sh, 42));
		szHkNorthLayout.setOnClickListener(v -> StockViewHelper.startCommonActWithTitle(R.string.com_talrotia_ashare_sz, 43));

		// Both strips drive the same pager; topTabStrip is the copy that follows the scroll.
		connectTabStrip.setTitles(viewPager, tabTitles);
		connectTabStrip.setCurrentItem(selectedIndex);
		topTabStrip.setTitles(viewPager, tabTitles);
		topTabStrip.setCurrentItem(selectedIndex);

		createPageViews(context);
		LoopPagerAdapter adapter = new LoopPagerAdapter(pageViews);
		viewPager.setAdapter(adapter);

		// 设置滚动后 top tab 的位置
		scrollListener = scrollY -> {
            // The floating strip follows the scroll offset but never sits above the inline strip.
            // With the inline strip at 300, scrollY 120 places it at 300 and scrollY 450 places it
            // at 450.
            int scrollTop = Math.max(scrollY, connectTabStrip.getTop());
            topTabStrip.layout(0, scrollTop, topTabStrip.getWidth(), scrollTop + topTabStrip.getHeight());
        };
		scrollLayout.setOnScrollListener(scrollListener);
		
		ViewTreeObserver vto = rootView.findViewById(R.id.quota_main_layout).getViewTreeObserver();   
		// Layout changes can move connectTabStrip, so the floating strip is repositioned after
		// every global layout.
		vto.addOnGlobalLayoutListener(() -> scrollListener.onScroll(scrollLayout.getScrollY()));

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				// Idle clears the shared scrolling flag and refreshes the screen, while dragging
				// also clears pullEnabled.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
                    CommonUtils.isScrolling = false;
                    ScreenRefresher.refreshScreen();
                } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    setPullEnabled(false);
                    CommonUtils.isScrolling = true;
                } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    CommonUtils.isScrolling = true;
                }
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Once pullEnabled is false, every scroll callback keeps the swipe layout from
                // pulling.
                if(swipe != null && !isPullEnabled()){
                    swipe.setPullable(false);
                }
            }

			@Override
			public void onPageSelected(int position) {
				// selectedIndex is static and outlives this view. Both history callbacks write to
				// the page that asked.
				selectedIndex = position;
				setLoadingVisibility(true);
				requestQuotaData(position);

				// 设置 tab
				getConnectTabStrip().setCurrentItem(position);
				getTopTabStrip().setCurrentItem(position);
			}
		});

		if(TabbedSubMenuFragment.topLayout != null){
			TabbedSubMenuFragment.topLayout.setVisibility(View.VISIBLE);
			if (ConfigurationUtils.isHkQuoteTypeSs()) {
				TabbedSubMenuFragment.leftText.setVisibility(View.GONE);
			}
		}
		TabbedSubMenuFragment.showTalroTiaRemark();
	}
	
	public final void createPageViews(Context context) {
		// One page per tab title. pageViews is cleared so that a rebuild does not append to the
		// old pages.
		pageHolders = new PageHolder[tabTitles.length];
		pageViews.clear();

		// 当前是北向还是南向页面
		for (int i = 0; i < pageHolders.length; i++) {
			@SuppressLint("InflateParams")
			View view = LayoutInflater.from(context).inflate(R.layout.com_talrotia_raldelia_quota_history, null);

			pageHolders[i] = new PageHolder();
			pageHolders[i].chartTitleView = view.findViewById(R.id.chart_title);
			pageHolders[i].titleQuotaList = view.findViewById(R.id.title_quota_list);
			pageHolders[i].titleQuotaList12m = view.findViewById(R.id.title_quota_list_12m);
			pageHolders[i].quotaList = view.findViewById(R.id.quota_list);
			pageHolders[i].quotaList12m = view.findViewById(R.id.quota_list_12m);
			pageHolders[i].barChartContainer = view.findViewById(R.id.quota_pn_bar_chart_view);

			// Pages 0 and 1 show the chart title and bar chart, a cap flow column in the list
			// header, and the southbound 12-month adapter and header. Later pages hide the chart
			// and use the northbound ones.
			if (i < 2) {
                pageHolders[i].chartTitleView.setVisibility(View.VISIBLE);
                pageHolders[i].barChartContainer.setVisibility(View.VISIBLE);
			} else {
                pageHolders[i].chartTitleView.setVisibility(View.GONE);
                pageHolders[i].barChartContainer.setVisibility(View.GONE);
			}

			// Chart height scales 260 by the screen scale and the resize factor: a scale of 2 and
			// a factor of 1 give 520 px.
			int height = (int) (CommonUtils.screenScale * 260 * CommonUtils.getResize());
			pageHolders[i].barChartContainer.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, height));
			
			pageHolders[i].quotaList.setFocusable(false);
			pageHolders[i].quotaList.setClickable(false);

			pageHolders[i].quotaList12m.setFocusable(false);
			pageHolders[i].quotaList12m.setClickable(false);

			pageHolders[i].dailyAdapter = new QuotaHistoryAdapter(i < 2);
			pageHolders[i].monthlyAdapter = i < 2 ? new SouthboundQuotaAdapter(context) : new NorthboundQuotaAdapter(context);

			pageHolders[i].listHeaderView = LayoutInflater.from(CommonUtils.context).inflate(R.layout.com_talrotia_raldelia_quota_history_list_header, null);
            pageHolders[i].listHeaderView.findViewById(R.id.item_cap_flow).setVisibility(i < 2 ? View.VISIBLE : View.GONE);
            pageHolders[i].listHeader12mView = LayoutInflater.from(CommonUtils.context).inflate(i < 2 ? R.layout.com_talrotia_raldelia_quota_history_southbound_12m_list_header : R.layout.com_talrotia_raldelia_quota_history_northbound_12m_list_header, null);
            
            pageHolders[i].quotaList.addHeaderView(pageHolders[i].listHeaderView);
            pageHolders[i].quotaList.setAdapter(pageHolders[i].dailyAdapter);
            pageHolders[i].quotaList12m.addHeaderView(pageHolders[i].listHeader12mView);
            pageHolders[i].quotaList12m.setAdapter(pageHolders[i].monthlyAdapter);

			// Each page owns its own NetFlowChart, which is also set as the container's background
			// drawable.
			pageHolders[i].barChart = new NetFlowChart(pageHolders[i].barChartContainer);

			CommonUtils.setBackgroundDrawable(pageHolders[i].barChartContainer, pageHolders[i].barChart);

			pageViews.add(view);
		}

		// Posted rather than called directly, so it runs after the current setup work finishes.
		mHandler.post(this::updatePagerHeight);
	}

	public final void updatePagerHeight() {
		ViewGroup.LayoutParams params = viewPager.getLayoutParams();
		// Sums the six parts of the selected page, for example 40 + 520 + 40 + 400 + 40 + 480 =
		// 1520 px. Pages from index 2 on add 24 scaled units, which is 48 px at scale 2 and factor
		// 1. It reads selectedIndex, not the page a callback filled, so it sizes the pager to
		// whatever page is current.
		int height = pageHolders[selectedIndex].chartTitleView.getHeight()
				+ pageHolders[selectedIndex].barChartContainer.getHeight()
				+ pageHolders[selectedIndex].titleQuotaList.getHeight() + pageHolders[selectedIndex].quotaList.getHeight()
				+ pageHolders[selectedIndex].titleQuotaList12m.getHeight() + pageHolders[selectedIndex].quotaList12m.getHeight();
		if (selectedIndex >= 2) height += (int) (24 * CommonUtils.getResize() * CommonUtils.screenScale);
		params.height = height;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		viewPager.setLayoutParams(params);
	}

	/**
	 * 请求指定位置的历史行情
	 *
	 * @param index ViewPager 当前角标
	 */
	public final void requestQuotaData(int index) {
		// Positions 0 to 3 each pick one group's column lists; any other index sends empty
		// columns.
		String col10Days, col12Months;
		switch (index) {
		case 0:
			col10Days = "HDQ|HDL|HBT|HST|HTT|HKTURNOVER";
			col12Months = "HBT|HABT|HST|HAST|HTT|HATT|";
			break;
		case 1:
			col10Days = "KDQ|KDL|KBT|KST|KTT|HKTURNOVER";
			col12Months = "KBT|KABT|KST|KAST|KTT|KATT|";
			break;
		case 2:
			col10Days = "SDQ|SDL|SBT|SST|STT|SHTURNOVER";
			col12Months = "SBT|SABT|SST|SAST|STT|SATT|";
			break;
		case 3:
			col10Days = "ZDQ|ZDL|ZBT|ZST|ZTT|SZTURNOVER";
			col12Months = "ZBT|ZABT|ZST|ZAST|ZTT|ZATT|";
			break;
		default:
			col10Days = col12Months = "";
			break;
		}

		// 最近10天数据, 每天一条
		String reqParam10Days = "minType=100&limit=10&col=" + URLEncoder.encode(col10Days) + "&token=" + TalroTiaUserUtil.getToken() + "&uid=" + TalroTiaUserUtil.getUID();

		// 最近12月数据, 每月一条
		String reqParam12Months = "minType=102&limit=12&col=" + URLEncoder.encode(col12Months) + "&token=" + TalroTiaUserUtil.getToken() + "&uid=" + TalroTiaUserUtil.getUID();

		// This clears the shared 10-day lists and refills them from the response before redrawing
		// the chart and list of the page that asked.
		Response.Listener<List<String>> callback = new Response.Listener<List<String>>() {
			@Override
			public void onResponse(List<String> datas) {
				// 清空数据
				last10DaysRows.clear();
				tenDayDates.clear();
				chartValues.clear();
				chartLabels.clear();

				// 填充数据
				QuotaFormatter.formatLast10DaysQuota(datas, last10DaysRows, tenDayDates, chartValues, chartLabels);

				// 刷新
				pageHolders[index].barChart.setData(chartValues, chartLabels);
				// index is captured from the call, so a late reply still lands on its own page.
				pageHolders[index].barChartContainer.invalidate();
				pageHolders[index].dailyAdapter.setData(last10DaysRows);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						updatePagerHeight();
					}
				});
				setLoadingVisibility(false);
			}
		};
		// The two requests go out together and answer independently, and each hides the loading
		// view when it arrives. The columns were encoded with the one-argument URLEncoder.encode,
		// which uses the platform default charset and turns each | into %7C.
		RequestCommand.postForList(callback, new CommonUtils.FragmentErrorListener(true), ServletEndpoint.QuotaServlet.INSTANCE.getReplacedDomain(), reqParam10Days);
		RequestCommand.postForList(new Last12MonthsCallback(this, index), new CommonUtils.FragmentErrorListener(true), ServletEndpoint.QuotaServlet.INSTANCE.getReplacedDomain(), reqParam12Months);
	}

	@Override
	public void onDestroyView() {
		// Only the selected page's chart is dismissed. selectedIndex goes back to 0 before the
		// parent tears down, so the next view opens on the first tab.
		pageHolders[selectedIndex].barChart.dismiss();
		selectedIndex = 0;
		super.onDestroyView();
	}

	@Override
	public boolean refreshChildAndScrollTop() {
        // Returns true after scrolling back to the top and starting a non-full request. When the
        // view is already at the top it returns false.
        if (scrollLayout != null && scrollLayout.getScrollY() != 0) {
            scrollLayout.smoothScrollTo(0, 0);
            performRequest(false);
            return true;
        } else {
            return false;
        }
	}

	/**
	 * Views, adapters and chart of one history page, built per tab in createPageViews.
	 */
	public static class PageHolder {

		public View chartTitleView;
		public View barChartContainer;
		public View titleQuotaList;
		public View titleQuotaList12m;
		public MyListView quotaList;
		public QuotaHistoryAdapter dailyAdapter;
		public MyListView quotaList12m;
		public BaseQuotaAdapter monthlyAdapter;

		public NetFlowChart barChart;
		public View listHeaderView;
		public View listHeader12mView;
	}

	/** 供外部回调把行情数据交给父类处理 */
	public void deliverQuoteData(HashMap<String, Object> map) {
		// Called on mHandler from QuoteCallback with the merged quote map, which the parent's
		// handleCallback then consumes.
		handleCallback(map);
	}

	private void setPullEnabled(boolean pullEnabled) {
		this.pullEnabled = pullEnabled;
	}

	public boolean isPullEnabled() {
		return  pullEnabled;
	}

	public TabPagerStrip getConnectTabStrip() {
		return connectTabStrip;
	}

	private TabPagerStrip getTopTabStrip() {
		return topTabStrip;
	}

	public PageHolder[] getPageHolders() {
		return pageHolders;
	}

	public List<HashMap<String, String>> getLast10DaysRows() {
		return last10DaysRows;
	}

	public List<HashMap<String, String>> getLast12MonthsRows() {
		return last12MonthsRows;
	}

	public List<String> getTenDayDates() {
		return tenDayDates;
	}

	public List<String> getChartValues() {
		return chartValues;
	}

	public List<String> getChartLabels() {
		return chartLabels;
	}
}
