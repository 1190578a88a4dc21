/*
 * Shows a stock's turnover at each price as a list with two horizontal bar columns, and highlights
 * the row whose price equals the current nominal price. sendRequest fetches comma-separated lines.
 * Its listener parses them into dataList, tracks the largest column-2 plus column-3 sum in
 * maxTurnover, then sends refreshWhat so _refreshUI passes the data to TurnoverAdapter. The
 * nominal price arrives through handleQuoteStruct and handleUI, either from a streaming
 * subscription or from a one-off request, chosen by ConfigurationUtils.isHkQuoteTypeSs. stockCode
 * comes from the parent QuoteTabFragment in onCreate and keys every request.
 */
package quote.trans;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.quote.DataRequests;
import app.quote.QuoteRequests;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.mq.TalroTiaRemarkViewBase;
import com.talrotia.library.mq.TalroTiaSingleRemarkView;
import com.talrotia.library.mq.basefragments.QuoteRefreshFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;

import logging.Logger;
import quote.tabs.QuoteTabFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransChartFragment extends QuoteRefreshFragment{

	private TalroTiaSingleRemarkView remarkView;
	/**
	 * Read from theme attributes in onViewCreated. The two active colors fall back to the plain
	 * column colors when their attributes are missing.
	 */
	private int amsColor,nonAmsColor,activeAmsColor,activeNonAmsColor,nominalBg,priceColor;
	/**
	 * Price string rounded to 3 decimals from quote field "34". getView compares it by string
	 * equality with each row's formatted price.
	 */
	private String nominal;
	/**
	 * Largest column-2 plus column-3 sum over the last non-empty response. It is reset to 0 before
	 * each parse and becomes the divisor of the adapter's bar scale.
	 */
	private double maxTurnover;
	/**
	 * Message code sent by the response listener; _refreshUI ignores all other codes.
	 */
	private final  int refreshWhat = 102;
	private String stockCode;
	private TurnoverAdapter adapter;
	/**
	 * Each entry is one split response line: index 1 is the price and indexes 2 and 3 are the two
	 * turnover columns. The adapter copies the entries into its own list.
	 */
	private List<String[]> dataList = new ArrayList<>();
	private QuoteTabFragment parentFragment;
	@Override
	public void _refreshUI(Message msg) {
		super._refreshUI(msg);
		if(msg.what != refreshWhat) return;
		setLoadingVisibility(false);
		if(isRefreshing){
			completeRefresh();
		}
		adapter.setFiveTopTurnoverData(dataList, maxTurnover);
	}
	@Override
	public void forceRefresh() {
		super.forceRefresh();
		removeRequest();
		sendRequest(false);
	}

	@Override
	public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> updateMap) {
		String code = quoteStruct.getCode();
		// Only quotes for this fragment's stock are used. A null field "34" becomes an empty
		// string. updateMap may already hold entries from earlier structs in the same queue, so
		// isNeedRefresh reflects the whole map.
		if(!TextUtils.isEmpty(code)&&stockCode.equals(code)){
			Map<String,Object> map=quoteStruct.getFieldValueMap();
			if(map.containsKey("34")){
				updateMap.put("34",map.get("34")==null?"":StringUtil.formatRoundNumber(map.get("34"),3));
			}
			isNeedRefresh=updateMap.size() > 0;
		}
	}

	@Override
	public void handleUI(HashMap<String, Object> updateMap) {
		if(updateMap.containsKey("34")){
			// A new nominal only changes which row is highlighted, so the list is simply redrawn
			// on the handler.
			nominal = updateMap.get("34").toString();
			mHandler.post(adapter::notifyDataSetChanged);
		}
	}

	/**
	 * Static accessors that reach fragment state through an instance. The response listener in
	 * sendRequest reads and writes dataList, maxTurnover and remarkView through them.
	 */
	static int getAmsColor(TransChartFragment fragment){
		return fragment.amsColor;
	}
	static int getNonAmsColor(TransChartFragment fragment){
		return fragment.nonAmsColor;
	}
	static int getActiveAmsColor(TransChartFragment fragment){
		return fragment.activeAmsColor;
	}
	static int getActiveNonAmsColor(TransChartFragment fragment){
		return fragment.activeNonAmsColor;
	}
	static int getNominalBg(TransChartFragment fragment){
		return fragment.nominalBg;
	}
	static String getNominal(TransChartFragment fragment){
		return fragment.nominal;
	}
	static int getPriceColor(TransChartFragment fragment){
		return fragment.priceColor;
	}
	static List getDataList(TransChartFragment fragment){
		return fragment.dataList;
	}
	static double getMaxTurnover(TransChartFragment fragment){
		return fragment.maxTurnover;
	}
	static void setMaxTurnover(TransChartFragment fragment,double value){
		fragment.maxTurnover = value;
	}
	static TalroTiaSingleRemarkView getRemarkView(TransChartFragment fragment){
		return fragment.remarkView;
	}
	@Override
	public boolean isAllStreaming() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Throws ClassCastException if the parent is not a QuoteTabFragment. A null parent leaves
		// stockCode null.
		parentFragment = (QuoteTabFragment) getParentFragment();
		if(parentFragment != null){
			stockCode  = parentFragment.code;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return createView(inflater.inflate(R.layout.com_talrotia_quote_trans_chart,container,false));
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		parentFragment = null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Indexes 0 to 5 in the getColor calls follow this array's order. The TypedArray is
		// recycled once all six values are read.
		TypedArray ta = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{
				R.attr.com_talrotia_quote_ams, R.attr.com_talrotia_quote_non_ams,
				R.attr.com_talrotia_quote_active_ams, R.attr.com_talrotia_quote_active_non_ams,
				R.attr.com_talrotia_quote_trans_nominal_bg, R.attr.com_talrotia_quote_trans_price
		});
		amsColor = ta.getColor(0, Color.BLACK);
		nonAmsColor = ta.getColor(1, Color.BLACK);
		activeAmsColor = ta.getColor(2, amsColor);
		activeNonAmsColor = ta.getColor(3, nonAmsColor);
		nominalBg = ta.getColor(4, Color.TRANSPARENT);
		priceColor = ta.getColor(5,Color.BLACK);
		ta.recycle();
		int lineColor = CommonUtils.getColor(R.color.com_talrotia_quote_line);
		// Background for view5: a 1-pixel stroke in the line color, filled with the nominal
		// highlight color.
		GradientDrawable gd = new GradientDrawable();
		gd.setStroke(1, lineColor);
		gd.setColor(nominalBg);
		CommonUtils.setBackgroundDrawable(view.findViewById(R.id.view5),gd);
		MyListViewItemNoMove mList = view.findViewById(R.id.list);
		remarkView = new TalroTiaSingleRemarkView(view.getContext());
		// The footer's state uses the same quote-type flag that picks how the nominal is
		// requested.
		remarkView.setState(ConfigurationUtils.isHkQuoteTypeSs() ? TalroTiaRemarkViewBase.State.SS : TalroTiaRemarkViewBase.State.RT);
		mList.addFooterView(remarkView);
		adapter = new TurnoverAdapter();
		mList.setAdapter(adapter);
		initPullToRefresh(view);
		// swipe is set up by initPullToRefresh, so this call must come after it.
		mList.setSwipe(swipe);
	}
	private class TurnoverAdapter extends BaseAdapter{

		/**
		 * showSecondColumns decides whether the second-column views are looked up and filled.
		 * hasTopBuy and hasTopSell end up true only when a column's maximum is above 0 and reached
		 * by exactly one row.
		 */
		private boolean showSecondColumns = true, hasTopBuy, hasTopSell;
		private double scale;
		private int topSellIndex, topBuyIndex;
		List<String[]> rows = new ArrayList<>();
		private int getChartWidth(){
			return CommonUtils.screenWidth;
		}
		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int i) {
			return rows.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			if(view == null) {
				view = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_quote_transactions_listitem, viewGroup, false);
				CommonUtils.reSizeView(view, 0, 28);
				view.requestLayout();
				holder = new ViewHolder();
				holder.remarkChangeView = view.findViewById(R.id.remark_change);
				holder.amsColorView = view.findViewById(R.id.ams_color);
				holder.amsView = view.findViewById(R.id.AMS);
				if(showSecondColumns) {
					holder.nonAmsColorView = view.findViewById(R.id.nonams_color);
					holder.nonAmsView = view.findViewById(R.id.Non_AMS);
				}
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// scale stays 0 until setFiveTopTurnoverData runs, and until then rows are not bound.
			// Rows with fewer than 4 fields are blanked.
			if(scale != 0) {
				String[] row = rows.get(i);
				if(row.length < 4) {
					holder.remarkChangeView.setText("");
					holder.amsView.setText("");
					holder.amsColorView.setWidth(0, 0);
					if(showSecondColumns){
						holder.nonAmsView.setText("");
						holder.nonAmsColorView.setWidth(0, 0);
					}
				} else {
					String price = StringUtil.formatRoundNumber(row[1], showSecondColumns ? 3 : 2);
					holder.remarkChangeView.setText(price);
					// Both strings are rounded to 3 decimals when showSecondColumns is true, so
					// equal prices match exactly.
					if(price.equals(nominal)) {
						holder.remarkChangeView.setBackgroundColor(nominalBg);
						holder.remarkChangeView.setTextColor(Color.BLACK);
						holder.remarkChangeView.setFakeBoldText(true);
					} else {
						holder.remarkChangeView.setBackgroundColor(Color.TRANSPARENT);
						holder.remarkChangeView.setTextColor(priceColor);
						holder.remarkChangeView.setFakeBoldText(false);
					}
					holder.amsView.setText(row[2] != null ? StringUtil.bigNumFormatByComma(StringUtil.parseToLong(row[2])) : "");
					double width2 = scale * StringUtil.parseDouble(row[2], 0);
					holder.amsColorView.setWidth(computeBarWidth(width2), ViewGroup.LayoutParams.MATCH_PARENT);
					CommonUtils.reSizeView(holder.amsColorView, 0, 17);
					if(showSecondColumns) {
						holder.nonAmsView.setText(row[3] != null ? StringUtil.bigNumFormatByComma(StringUtil.parseToLong(row[3])) : "");
						double width3 = scale * StringUtil.parseDouble(row[3], 0);
						holder.nonAmsColorView.setWidth(computeBarWidth(width3), ViewGroup.LayoutParams.MATCH_PARENT);
						CommonUtils.reSizeView(holder.nonAmsColorView, 0, 17);
						// Highlight colors apply only to the unique top row of each column, and
						// only when the second column is shown.
						holder.amsColorView.setBackgroundColor(hasTopBuy && topBuyIndex == i ? activeAmsColor : amsColor);
						holder.nonAmsColorView.setBackgroundColor(hasTopSell && topSellIndex == i ? activeNonAmsColor : nonAmsColor);
					}
				}
			}
			return view;
		}

		private int computeBarWidth(double rawWidth){
			// Raises very thin positive bars to 1/200 of the screen width. For example, with a
			// 1080-pixel screen a raw width of 2 gives 1080/2 = 540 > 200, so the bar becomes 5.4,
			// truncated to 5. A raw width of 300 stays 300, and 0 stays 0.
			return (int) (rawWidth > 0 && getChartWidth() / rawWidth > 200 ? getChartWidth() / 200F : rawWidth);
		}

		public void setFiveTopTurnoverData(List<String[]> data, double maxValue) {
			// Column values are scaled so that a value equal to maxValue spans 45% of the screen.
			// For example, a 1080-pixel screen and a max of 20000 give a scale of 0.0243, so a
			// turnover of 10000 draws 243 pixels.
			scale = getChartWidth() * 0.45 / maxValue;
			rows.clear();
			rows.addAll(data);
			// Tie rule: an equal later value clears the flag, and a larger one sets it again. For
			// example, 5,5 ends unflagged and 3,3,5 ends flagged at index 2. Rows too short for a
			// column are skipped for that column.
			topSellIndex = -1;
			topBuyIndex = -1;
			long topSellTurnover = 0;
			long topBuyTurnover = 0;
			long turnover;
			for(int i = 0; i < data.size(); i++){
				String[] row = data.get(i);
				if(row.length > 2){
					turnover = StringUtil.parseToLong(row[2]);
					if(turnover > topBuyTurnover){
						topBuyTurnover = turnover;
						topBuyIndex = i;
						hasTopBuy = true;
					} else if(turnover == topBuyTurnover){
						hasTopBuy = false;
					}
				}
				if(row.length > 3){
					turnover = StringUtil.parseToLong(row[3]);
					if(turnover > topSellTurnover){
						topSellTurnover = turnover;
						topSellIndex = i;
						hasTopSell = true;
					} else if(turnover == topSellTurnover){
						hasTopSell = false;
					}
				}
			}
			// Posted so the list is notified on the handler's thread.
			mHandler.post(this::notifyDataSetChanged);
		}

		class ViewHolder{
			TransTextView remarkChangeView, amsColorView,amsView, nonAmsColorView,nonAmsView;
		}
	}
	@Override
	public void removeRequest() {
		// Only the SS quote type subscribes to the nominal through QuoteRequests, so only that
		// subscription is removed.
		if(ConfigurationUtils.isHkQuoteTypeSs()){
			QuoteRequests.removeQuoteNominal(stockCode);
		}
	}
	@Override
	public void sendRequest(boolean isPullToRefresh) {
		DataRequests.requestTransChartList(new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				// The list is cleared even for an empty response. In that case maxTurnover keeps
				// its old value, but the adapter gets no rows.
				getDataList(TransChartFragment.this).clear();
				if(s!=null&&s.length()>0){
					maxTurnover = 0;
					String[]rows = s.split("\\n");
					if(rows.length > 0) {
						for (String line : rows) {
							// For example, "a,12.5,300,200" gives a sum of 500 for the max. Lines
							// with 3 or fewer fields are still added but do not affect the max. A
							// line whose parsing throws is logged and left out, because the add
							// comes after the check.
							String[] fields = line.split("\\,");
							try {
								if(fields.length > 3 && (StringUtil.parseDouble(fields[2]) + StringUtil.parseDouble(fields[3]) > getMaxTurnover(TransChartFragment.this))) {
									setMaxTurnover(TransChartFragment.this, StringUtil.parseDouble(fields[2]) + StringUtil.parseDouble(fields[3]));
								}
								getDataList(TransChartFragment.this).add(fields);
							} catch (Exception e) {
								Logger.w(e, "requestTransChartList failed");
							}
						}
					}
				}
				// Sent on every response, including an empty one, so the loading indicator hides
				// and any pull-to-refresh completes.
				mHandler.sendEmptyMessage(refreshWhat);
			}
		}, stockCode);
		if(ConfigurationUtils.isHkQuoteTypeSs()){
			// A pull-to-refresh keeps the existing streaming subscription. forceRefresh removes it
			// and passes false, so it subscribes again.
			if(!isPullToRefresh){
				QuoteRequests.requestQuoteNominal(stockCode);
			}
		}else{
			// Outside SS mode the nominal is fetched once, and the returned queue goes through the
			// same handleQuoteStruct and handleUI path as streamed quotes. Errors are ignored.
			DataRequests.requestTransCurNominal(new RefreshContentLibFragment.RefreshCallback() {
				@Override
				public void errorResponse() {

				}

				@Override
				public void handleQuoteData(QuoteQueue queue) {
					int queueSize = queue.size();
					if(queueSize > 0) {
						final HashMap updateMap = new HashMap();
						for (QuoteStruct struct : queue.getQueue()) {
							handleQuoteStruct(struct, updateMap);
						}
						if (updateMap.size() > 0) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									handleUI(updateMap);
								}
							});
						}
					}
				}

				@Override
				public void handleTime(String[] time) {
					if(getRemarkView(TransChartFragment.this) != null) {
						getRemarkView(TransChartFragment.this).setTime(QuoteUtils.getAllRefreshTime(time, "HK"));
					}
				}
			}, stockCode);
		}
		// Local copy, because onDestroy sets parentFragment to null.
		QuoteTabFragment fragment = parentFragment;
		if (fragment != null) {
			fragment.getNameBar();
		}
	}

}
