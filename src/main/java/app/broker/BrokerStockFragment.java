/*
 * Shows broker activity for the single stock code held in BrokerCodeFormatter.defaultCode, split
 * into three sections of a pinned-header list. sendRequest first queues a footer update and a
 * reset message on the handler, then fires a name lookup and three broker requests. Each broker
 * listener parses a newline- and comma-separated response into maps and hands them to the adapter
 * under its own section index. Tapping the code opens a code search, whose result replaces
 * defaultCode in onActivityResult. Tapping a row stores that broker's code in
 * BrokerCodeFormatter.fallbackCode and switches the parent fragment's menu, so state passes
 * through static fields rather than arguments.
 */
package app.broker;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.quote.DataRequests;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.util.CodeSearchLauncher;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrokerStockFragment extends RefreshContentFragment {
	/** static instance **/
	public static BrokerStockFragment instance;
	/**
	 * Handler message ids, dispatched in _refreshUI.
	 */
	private final int msgRefreshAll = 10000;
	private final int msgRefreshFooter = 10001;

	/** root view **/
	private View rootView;

    /** code view **/
    private TransTextView codeView;

    /** name view **/
    private TransTextView nameView;

	/** list view **/
	private PinnedHeaderListView listView;

	/**
	 * Rows for adapter sections 0, 1 and 2 in order; each map is one parsed response line keyed by
	 * column name. They are cleared both by the reset message and at the start of every response.
	 */
	private ArrayList<Map<String, String>> turnoverBrokers = new ArrayList<Map<String, String>>();
	private ArrayList<Map<String, String>> flowBrokers = new ArrayList<Map<String, String>>();
	private ArrayList<Map<String, String>> netBrokers = new ArrayList<Map<String, String>>();

	private BrokerListAdapter2 adapter;
	/** footer view **/
	private TextView footerView;

	/**
	 * Instantiates a new broker_normal stock fragment.
	 */
	public BrokerStockFragment() {
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reassigned on every view creation, so it points at the most recently created fragment.
		instance = this;
		code108 = new String[] { "5" };
		rootView = inflater.inflate(R.layout.com_talrotia_broker_stock, container, false);
		initViews(inflater.getContext());
		return createView(rootView);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		showPopupBar(false);
	}

	/**
	 * Instantiates views.
	 * 
	 * @param context
	 *            the context
	 */
	private void initViews(Context context) {
		// arrow
		ImageView arrow = rootView.findViewById(R.id.arrow);
		CommonUtils.reSizeView(arrow, ViewGroup.LayoutParams.WRAP_CONTENT, 18);
		arrow.setVisibility(View.VISIBLE);

        codeView = rootView.findViewById(R.id.code);
        nameView = rootView.findViewById(R.id.name);


        // list view
		listView = rootView.findViewById(R.id.list);

		swipe = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_layout);

        LinearLayout.LayoutParams codeParams = (LinearLayout.LayoutParams) codeView.getLayoutParams();
        // Sizes scale with both factors, e.g. a resize of 1 and a screenScale of 2 give a 160 by
        // 50 pixel code box.
        codeParams.width = (int) (80 * CommonUtils.getResize() * CommonUtils.screenScale);
        codeParams.height = (int) (25 * CommonUtils.getResize() * CommonUtils.screenScale);
        codeView.setLayoutParams(codeParams);
        codeView.setText(StringUtil.formatCode(BrokerCodeFormatter.defaultCode, 5));
        // The whole code row opens the common quote screen for the current code, picking which
        // setter receives it by isShowSec.
        rootView.findViewById(R.id.code_linearlayout).setOnClickListener(v -> {
            if (CommonUtils.isShowSec()) {
                CommonUtils.setSecQuoteCode(BrokerCodeFormatter.defaultCode);
            } else {
                CommonUtils.setSearchCode(BrokerCodeFormatter.defaultCode);
            }
            StockViewHelper.startCommonAct(1);
        });

		// footer
		TypedArray typedArray = context.obtainStyledAttributes(new int[] {R.attr.com_talrotia_remarks_panel_txt,R.attr.com_talrotia_remarks_panel_bg});
		footerView = new TextView(context, null);
		footerView.setTextColor(typedArray.getColor(0, Color.WHITE));
		footerView.setBackgroundColor(typedArray.getColor(1, Color.WHITE));
		footerView.setTextSize(14);
		typedArray.recycle();

		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				isRefreshing = true;
				// Passes true only when SettingLibHelper.updateType is 1.
				performRequest(SettingLibHelper.updateType == 1 ? true : false);
			}
		});

		// add footer
		listView.addFooterView(footerView);
		adapter=new BrokerListAdapter2(context);
		listView.setAdapter(adapter);
		listView.setSwipe(swipe);
		listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {

			@Override
			public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {

			}

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
				// Section numbers match the ones given to setData: 0 turnover, 1 flow, 2 net. If
				// the section's list is empty, fallbackCode keeps its old value, yet the menu
				// switch below still runs.
				switch (section) {
					case 0:
						if (turnoverBrokers.size() > 0 && turnoverBrokers.get(position) != null) {
							Map<String, String> model = (Map<String, String>) turnoverBrokers.get(position);
							BrokerCodeFormatter.fallbackCode = model.get("code");
						}
						break;
					case 1:
						if (flowBrokers.size() > 0 && flowBrokers.get(position) != null) {
							Map<String, String> model = (Map<String, String>) flowBrokers.get(position);
							BrokerCodeFormatter.fallbackCode = model.get("code");
						}
						break;
					case 2:
						if (netBrokers.size() > 0 && netBrokers.get(position) != null) {
							Map<String, String> model = (Map<String, String>) netBrokers.get(position);
							BrokerCodeFormatter.fallbackCode = model.get("code");

						}
						break;
				}
				BrokerMainFragment.instance.changeMenu(1);
			}
		});

		codeView.setOnClickListener(view -> showPopupBar(true));
		CommonUtils.setTextSize(rootView.findViewById(R.id.icon_cn), 12);
		CommonUtils.setTextSize(rootView.findViewById(R.id.icon_hk), 12);
		CommonUtils.setTextSize(rootView.findViewById(R.id.icon_tw), 12);
		CommonUtils.setTextSize(rootView.findViewById(R.id.icon_us), 12);
		CommonUtils.setTextSize(rootView.findViewById(R.id.icon_eu), 12);
		CommonUtils.setTextSize(rootView.findViewById(R.id.icon_others), 12);
	}

	@Override
	public boolean refreshChildAndScrollTop() {
		// Only acts when the list is scrolled away from the top: it jumps to the first row,
		// reloads, and returns true to report the event as handled.
		if (listView != null && listView.getScroll() != 0) {
			listView.setSelection(0);
			performRequest(false);
			return true;
		}
		return false;
	}

	/**
	 * Sets the data.
	 * 
	 * @param list
	 *            the new data
	 */
	private void setData(final ArrayList<Map<String, String>> list, int section) {
		adapter.setData(list,section, CommonUtils.getString(R.string.com_talrotia_nodata));
	}

	/**
	 * Opens the code search screen with this fragment as the result target; false does nothing.
	 */
	protected void showPopupBar(boolean show) {
		if (show) {
			new CodeSearchLauncher.CodeSearchIntentBuilder(getActivity()).isOnlyHCode(true).isFromQuoteOrRefresh(true).setTitleText(CommonUtils.getString(R.string.com_talrotia_keyboard_stock_search_stock_title)).build(this);
		}
	}

	@Override
	public void sendRequest(boolean isPerform) {
		// Both messages are queued before any request is sent, so the lists and views are reset
		// ahead of the new data.
		mHandler.sendEmptyMessage(msgRefreshFooter);
		mHandler.sendEmptyMessage(msgRefreshAll);
		DataRequests.requestStockName(new com.android.volley.Response.Listener<List<String>>() {
			@Override
			public void onResponse(List<String> strings) {
				// Only the first entry is used and the text after its first "|" is shown, e.g.
				// "X|Name" shows "Name"; without a "|", indexOf gives -1 and the whole string is
				// shown.
				if (strings.size() > 0) {
					String nameStr = strings.get(0);
					nameView.setText(nameStr.substring(nameStr.indexOf("|") + 1));
				}
			}
		}, BrokerCodeFormatter.defaultCode);
		DataRequests.requestBrokerStock(new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				try {
					turnoverBrokers.clear();
					if (!TextUtils.isEmpty(s)) {
						// Each line needs at least eleven comma-separated fields; a shorter line
						// throws, the catch below only hides the loading indicator, and setData is
						// skipped for this section.
						String [] linsHandle = s.split("\\n");
						int showLines = 5;//只取前5行数据
						int curLine = 0;//当前行
						for (String line : linsHandle){
							// curLine counts rows already added, so at most five rows are kept.
							if (curLine > (showLines -1)) {
								break;//超过5行直接中断
							}
							String [] contentHandle = line.split(",");
							Map<String, String> brokerModel = new HashMap<>();
							brokerModel.put("code", contentHandle[0]);
							brokerModel.put("turnover", contentHandle[1]);
							brokerModel.put("trandedShares", contentHandle[2]);
							brokerModel.put("sellShares", contentHandle[3]);
							brokerModel.put("buyShares", contentHandle[4]);
							brokerModel.put("sellTurnover", contentHandle[5]);
							brokerModel.put("buyTurnover", contentHandle[6]);
							brokerModel.put("differTurnover", contentHandle[7]);
							brokerModel.put("differShare", contentHandle[8]);
							brokerModel.put("average", contentHandle[9]);
							brokerModel.put("cdate", contentHandle[10]);
							turnoverBrokers.add(brokerModel);
							curLine++;
						}
					}
					// Whichever of the three responses finishes first clears isRefreshing and ends
					// the pull-to-refresh animation; the later ones skip this step.
					setData(turnoverBrokers, 0);
					if (isRefreshing) {
						isRefreshing = false;
						swipe.refreshFinish(0);
					}
					setLoadingVisibility(false);
				}catch (Exception e){
					e.printStackTrace();
					setLoadingVisibility(false);
				}
			}
		}, new CommonUtils.FragmentErrorListener(), "2", BrokerCodeFormatter.defaultCode);

		DataRequests.requestBrokerStock(new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				try {
					flowBrokers.clear();
					if (!TextUtils.isEmpty(s)) {
						String [] linsHandle = s.split("\\n");
						int showLines = 5;//只取前5行数据
						int curLine = 0;//当前行
						for (String line : linsHandle){
							if (curLine > (showLines -1)) {
								break;//超过5行直接中断
							}
							String [] contentHandle = line.split(",");
							Map<String, String> brokerModel = new HashMap<>();
							// A row whose second field contains "-" is skipped and does not count
							// toward the five, so rows with flows 10, -3, 7 yield two entries.
							if (!contentHandle[1].contains("-")) {//判断流向过滤负数
								brokerModel.put("code", contentHandle[0]);
								brokerModel.put("flow", contentHandle[1]);
								brokerModel.put("turnover", contentHandle[2]);
								brokerModel.put("tradedShares", contentHandle[3]);
								brokerModel.put("average", contentHandle[4]);
								brokerModel.put("shareRate", contentHandle[5]);
								brokerModel.put("turnRate", contentHandle[6]);
								brokerModel.put("cdate", contentHandle[7]);
								brokerModel.put("differShare", contentHandle[8]);
								flowBrokers.add(brokerModel);
								curLine++;
							}
						}
					}
					setData(flowBrokers, 1);
					if (isRefreshing) {
						isRefreshing = false;
						swipe.refreshFinish(0);
					}
					setLoadingVisibility(false);
				}catch (Exception e){
					e.printStackTrace();
					setLoadingVisibility(false);
				}
			}
		}, new CommonUtils.FragmentErrorListener(), "3", BrokerCodeFormatter.defaultCode);

		// The net section uses the same nine-column layout and negative filter as the flow
		// section, only with request type "4" and section 2.
		DataRequests.requestBrokerStock(new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				try {
					netBrokers.clear();
					if (!TextUtils.isEmpty(s)) {
						String [] linsHandle = s.split("\\n");
						int showLines = 5;//只取前5行数据
						int curLine = 0;//当前行
						for (String line : linsHandle){
							if (curLine > (showLines -1)) {
								break;//超过5行直接中断
							}
							String [] contentHandle = line.split(",");
							Map<String, String> brokerModel = new HashMap<>();
							if (!contentHandle[1].contains("-")) {//判断流向过滤负数
								brokerModel.put("code", contentHandle[0]);
								brokerModel.put("flow", contentHandle[1]);
								brokerModel.put("turnover", contentHandle[2]);
								brokerModel.put("tradedShares", contentHandle[3]);
								brokerModel.put("average", contentHandle[4]);
								brokerModel.put("shareRate", contentHandle[5]);
								brokerModel.put("turnRate", contentHandle[6]);
								brokerModel.put("cdate", contentHandle[7]);
								brokerModel.put("differShare", contentHandle[8]);
								netBrokers.add(brokerModel);
								curLine++;
							}
						}
					}
					setData(netBrokers, 2);
					if (isRefreshing) {
						isRefreshing = false;
						swipe.refreshFinish(0);
					}
					setLoadingVisibility(false);
				}catch (Exception e){
					e.printStackTrace();
					setLoadingVisibility(false);
				}
			}
		}, new CommonUtils.FragmentErrorListener(), "4", BrokerCodeFormatter.defaultCode);
	}

	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
			case msgRefreshFooter:
				// Footer text is the footer label, the current time from CommonUtils.getTime, a
				// line break, then the support tip.
				footerView.setText(CommonUtils.getString(R.string.com_talrotia_broker_list_footer) + CommonUtils.getTime() + "\n" + CommonUtils.getString(R.string.com_talrotia_tip_support));
				break;
			case msgRefreshAll:
				// Reset before new data arrives: the code view is redrawn from defaultCode so a
				// newly searched code shows, and an empty message is passed instead of the no-data
				// text that setData uses.
				turnoverBrokers.clear();
				flowBrokers.clear();
				netBrokers.clear();
                codeView.setText(StringUtil.formatCode(BrokerCodeFormatter.defaultCode, 5));
                nameView.setText("");

				adapter.setData(turnoverBrokers, 0, "");

				adapter.setData(flowBrokers, 1, "");

				adapter.setData(netBrokers, 2, "");
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this request and result code pair is handled; a missing or empty code leaves
		// defaultCode as it was. The change is not loaded here, but the next sendRequest reads
		// defaultCode and uses it.
		if (requestCode == 123 && resultCode == 10000) {
			String code = "";
			if (data != null) {
				code = data.getStringExtra("code");
			}
			if (!StringUtil.isEmpty(code)) {
				BrokerCodeFormatter.defaultCode = code;
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// The screen name is reported only when the page becomes visible, not when it is
			// hidden.
			StockViewHelper.setGAscreen("Broker_Stock");
		}
	}
}
