/*
 * Shows a stock's daily turnover history as a list of up to 21 rows and a three-series bar chart
 * of buy, sell and other amounts, with today's figures merged in as the newest entry. sendRequest
 * clears the shared state (records, dates, rowData, chartValues), fetches the history, and fills
 * one display row and one split per record in newest-first order. If the newest record is not
 * today, it either subscribes to a streaming quote or requests today's data once. Streaming
 * updates reach handleQuoteStruct, which fills currentRecord and tags the map with "today".
 * handleUI then replaces or inserts index 0 of every parallel list and redraws. Legend buttons
 * switch individual series on and off in the chart.
 */
package app.turnover;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.Bmp108Loader;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.marketquote.basefragments.BaseQuoteFragment;
import com.talrotia.library.mq.TalroTiaDoubleRemarkView;
import com.talrotia.library.mq.TalroTiaRemarkViewBase;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.futures.data.AuctionPercent;
import app.quote.DailyStatistics;
import app.turnover2.TurnoverBarChart;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import app.dividend.TransDataParser;
import app.quote.QuoteRequests;
import app.quote.DataRequests;

import quote.tabs.QuoteTabFragment;
import app.chart2.ChartDataUtils;
import logging.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class TurnoverFragment extends BaseQuoteFragment {
	private DailyStatistics currentRecord;
	private TalroTiaDoubleRemarkView remarkView;
	private boolean isSsQuote;
	private QuoteTabFragment parent;
	private MyScrollView scrollView;
	private MyListView listView5;
	private TurnoverAdapter adapter;
	private View chartView;
	private TurnoverBarChart chart;
	private View[] colorViews;
	private TransTextView[] legendViews;
	/**
	 * One flag per series, in buy, sell, other order; the whole array is handed to the chart on
	 * every toggle.
	 */
	private boolean[] legendVisible = new boolean[]{true, true, true};
	private String code;
	private LayoutInflater inflater;
	private SimpleDateFormat dateFormat;

	/**
	 * Newest first: index 0 is the latest day, and the helpers treat higher indexes as earlier
	 * days.
	 */
	public List<DailyStatistics> records = new ArrayList<DailyStatistics>();

	//chart data
	private List<String> dates = new ArrayList<String>();
	/**
	 * Keyed by formatted date and holding date, turnover, delta and average text. Two records that
	 * format to the same date share one entry, while dates keeps both keys.
	 */
	private Map<String, String[]> rowData = new HashMap<>();
	/**
	 * Parallel to dates: list 0 holds buy, list 1 sell and list 2 other, each newest first.
	 */
	private List<Double>[] chartValues = new List[]{new ArrayList<Double>(), new ArrayList<Double>(), new ArrayList<Double>()};
	private int[] barColors;
	private int hideBarColor;
	private int hideTextColor;
	private int showTextColor;

	/**
	 * Set true only after the history lacks today's record; until then updateCurrentRecord drops
	 * every streaming quote.
	 */
	public boolean awaitingToday = false;

	public TurnoverFragment() {
		super();
	}

	private void initViews(View view) {
		initPullToRefresh(view);


		//legend color
		TypedArray a = CommonUtils.context.obtainStyledAttributes(new int[]{R.attr.com_talrotia_market_trans_legend_txt_show, R.attr.com_talrotia_market_trans_legend_txt_hide});
		showTextColor = a.getColor(0, Color.WHITE);
		hideTextColor = a.getColor(1, Color.WHITE);
		a.recycle();


		remarkView = view.findViewById(R.id.remark_view);
		remarkView.setState(isSsQuote ? TalroTiaRemarkViewBase.State.SS : TalroTiaRemarkViewBase.State.RT);
		scrollView = view.findViewById(com.qualevik.fidosdklib.R.id.scrollView);

		if (swipe.getPullable()) {
			scrollView.setSwipe(swipe);
		}


		listView5 = view.findViewById(R.id.listview);
		// The adapter holds these same list and map instances, so sendRequest and onDestroyView
		// clear them rather than reassigning; a new instance here would leave the list showing
		// stale rows.
		adapter = new TurnoverAdapter(dates, rowData);
		listView5.setAdapter(adapter);
		listView5.setFocusable(false);

		chartView = view.findViewById(R.id.chart_view);
		CommonUtils.reSizeView(chartView, ViewGroup.LayoutParams.MATCH_PARENT, 160);


		final View[] btns = new View[]{view.findViewById(R.id.btn1), view.findViewById(R.id.btn2), view.findViewById(R.id.btn3)};
		legendViews = new TransTextView[]{view.findViewById(R.id.legend1), view.findViewById(R.id.legend2), view.findViewById(R.id.legend3)};
		colorViews = new View[]{view.findViewById(R.id.colorView1),
				view.findViewById(R.id.colorView2),
				view.findViewById(R.id.colorView3)};

		barColors = new int[]{CommonUtils.getColor(R.color.com_talrotia_trans_tr_chart_buy),
				CommonUtils.getColor(R.color.com_talrotia_trans_tr_chart_sell),
				CommonUtils.getColor(R.color.com_talrotia_trans_tr_chart_other)
		};

		hideBarColor = CommonUtils.getColor(R.color.com_talrotia_trans_tr_chart_hide);

		// Index i ties button, legend text, colour swatch, bar colour and legendVisible flag to
		// the same series.
		for (int i = 0; i < 3; i++) {
			CommonUtils.reSizeView(colorViews[i], 5, 15);
			btns[i].setOnClickListener(new ToggleListener(i));
			legendViews[i].setTextColor(showTextColor);
		}

		// The chart is drawn as the chart view's background drawable, so chartView.invalidate() is
		// what repaints it after data or visibility changes.
		chart = new TurnoverBarChart(barColors, chartView, true);
		CommonUtils.setBackgroundDrawable(chartView, chart);
	}

	private class ToggleListener implements View.OnClickListener {
		int index;

		public ToggleListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// Flips only this series and repaints the swatch and text from the bar colour or the
			// shared hide colour.
			legendVisible[index] = !legendVisible[index];
			if (legendVisible[index]) {
				colorViews[index].setBackgroundColor(barColors[index]);
				legendViews[index].setTextColor(showTextColor);
			} else {
				colorViews[index].setBackgroundColor(hideBarColor);
				legendViews[index].setTextColor(hideTextColor);
			}
			chart.setNeedDrawBar(legendVisible);
			chartView.invalidate();
		}
	}

	// average of the next five non-zero turnovers after index
	private double averageTurnOver(List<DailyStatistics> data, int index) {
		// Zero-turnover days are skipped, not counted. Double.MAX_VALUE means fewer than five
		// usable days, and callers render it as "--". Example: turnovers after index of 10, 0, 20,
		// 30, 40, 50 give (10+20+30+40+50)/5 = 30.
		if (data == null || data.size() < 0) return Double.MAX_VALUE;
		double sum = 0;
		int count = 0;
		for (int i = index + 1; i < data.size(); i++) {
			if (data.get(i).getTurnOver() != 0) {
				sum += data.get(i).getTurnOver();
				count++;
			}
			if (count == 5) break;
		}
		return count == 5 ? sum / 5 : Double.MAX_VALUE;
	}

	/**
	 * Buy and sell add the morning and afternoon parts; other is whatever turnover remains.
	 * Example: turnover 100, buy 30+10, sell 20+15 gives 40, 35 and 25. A null record yields three
	 * null entries.
	 */
	private Double[] splitTurnOver(DailyStatistics record) {
		if (record == null) return new Double[3];
		Double[] values = new Double[3];
		double buy = record.getAmBuy() + record.getPmBuy();
		double sell = record.getAmSell() + record.getPmSell();
		double other = record.getTurnOver() - buy - sell;
		values[0] = buy;
		values[1] = sell;
		values[2] = other;
		return values;
	}

	// difference from the nearest earlier day with non-zero turnover
	private double turnOverDelta(List<DailyStatistics> data, int index) {
		// An empty list returns 0, while a null or zero-turnover record, or no earlier non-zero
		// day, returns the Double.MAX_VALUE sentinel. Example: 120 today with 0 and then 100 on
		// earlier days gives 120 - 100 = 20.
		if (data == null || data.size() <= 0) return 0;
		DailyStatistics record0 = data.get(index);
		if (record0 == null) return Double.MAX_VALUE;
		if (record0.getTurnOver() == Double.valueOf(0)) return Double.MAX_VALUE;

		double turnOver1 = 0;
		for (int i = index + 1; i < data.size(); i++) {
			turnOver1 = data.get(i).getTurnOver();
			if (0 != turnOver1) break;
		}

		if (turnOver1 == 0) return Double.MAX_VALUE;
		return record0.getTurnOver() - turnOver1;
	}

	private String formatDate(long time) {
		Date date = new Date(time);
		// Returns null once onDestroyView has cleared dateFormat.
		return dateFormat != null ? dateFormat.format(date) : null;
	}


	private class TurnoverAdapter extends BaseAdapter {

		private List<String> dates = new ArrayList<String>();
		private Map<String, String[]> rowData = new HashMap<>();
		private int bgColor = Color.WHITE;

		public TurnoverAdapter(List<String> dates, Map<String, String[]> rowData) {
			super();
			this.dates = dates;
			this.rowData = rowData;
			TypedArray a = CommonUtils.context.obtainStyledAttributes(new int[]{
					R.attr.com_talrotia_list_bg});
			bgColor = a.getColor(0, Color.BLACK);
			a.recycle();
		}

		@Override
		public int getCount() {
			// Caps the list at 21 rows, the same window updateChart plots.
			return (dates.size() > 21) ? 21 : dates.size();
		}

		@Override
		public Object getItem(int position) {
			return dates.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.com_talrotia_quote_trans_turnover_list_item, arg2, false);
				holder = new ViewHolder();
				holder.dateView = convertView.findViewById(R.id.date);
				holder.turnoverView = convertView.findViewById(R.id.turnover);
				holder.lastDayView = convertView.findViewById(R.id.last_day);
				holder.avgView = convertView.findViewById(R.id.avg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (dates != null && dates.size() > position) {
				String[] strContxt = rowData.get(dates.get(position));
				if (strContxt != null) {
					holder.dateView.setText(strContxt[0]);
					// A turnover text of exactly "0" is shown as "--".
					holder.turnoverView.setText("0".equals(strContxt[1]) ? "--" : strContxt[1]);
					holder.lastDayView.setText(strContxt[2]);
					holder.avgView.setText(strContxt[3]);
				} else {
					holder.dateView.setText("");
					holder.turnoverView.setText("");
					holder.lastDayView.setText("");
					holder.avgView.setText("");
				}
			}
			// Both branches set the background because rows are recycled; setting only even rows
			// would leave a reused odd row striped.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(bgColor);
			} else {
				CommonUtils.setBackgroundDrawable(convertView, null);
			}
			return convertView;
		}

		class ViewHolder {
			TransTextView dateView;
			TransTextView turnoverView;
			TransTextView lastDayView;
			TransTextView avgView;
		}
	}

	/**
	 * Takes the 21 newest dates and splits, copies them so the shared lists stay untouched, and
	 * reverses the copies so the chart receives them oldest first.
	 */
	private void updateChart() {
		List<String> dataDate = new ArrayList<>();
		if (dates != null) {
			if (dates.size() > 21) {
				dataDate.addAll(dates.subList(0, 21));
			} else {
				dataDate.addAll(dates);
			}
		}


		Collections.reverse(dataDate);
		List<Double>[] dataValue = new List[]{new ArrayList<Double>(), new ArrayList<Double>(), new ArrayList<Double>()};
		if (chartValues != null) {
			for (int i = 0; i < chartValues.length; i++) {
				if (chartValues[i] != null && chartValues[i].size() > 21) {
					dataValue[i] = new ArrayList<Double>(chartValues[i].subList(0, 21));
				} else {
					dataValue[i] = new ArrayList<Double>(chartValues[i]);
				}
				Collections.reverse(dataValue[i]);
			}
		}
		chart.setChartData(dataDate, dataValue);
		chartView.invalidate();
	}

	/**
	 * Resets awaitingToday and builds an empty record stamped with today's date parsed as
	 * yyyyMMdd. An empty date string leaves its time at the record's default. sendRequest compares
	 * this time with the newest historical record.
	 */
	private void initCurrentRecord() {
		awaitingToday = false;
		currentRecord = new DailyStatistics();
		try {
			DateFormat simpleDateFormat = StringUtil.getSimpleDateFormat("yyyyMMdd");
			String dateString = ChartDataUtils.getToday(code);
			if (TextUtils.isEmpty(dateString)) {
				return;
			}

			Date date = simpleDateFormat.parse(dateString);
			currentRecord.setTime(date.getTime());

		} catch (ParseException e) {
			Logger.w(e, "initField failed");
		}
	}

	/***
	 * currentRecord will be update with retrieving data from SS
	 * @param quoteStruct  ss 's object
	 * @param map handleUi condition
	 * */
	private void updateCurrentRecord(QuoteStruct quoteStruct, HashMap<String, Object> map) {
		// Quotes are ignored unless today is awaited and the quote is for this fragment's code.
		if (!awaitingToday || !quoteStruct.getCode().equals(code)) {
			return;
		}

		Map fieldValueMap = quoteStruct.getFieldValueMap();
		if (fieldValueMap.containsKey("88")) {
			// The bid and ask of this field become the morning buy and sell, and their difference
			// the cash flow; a missing value zeroes all three.
			AuctionPercent bidAskQuote = (AuctionPercent) fieldValueMap.get("88");

			if (currentRecord != null && bidAskQuote != null) {
				currentRecord.setAmBuy(bidAskQuote.getBid());
				currentRecord.setAmSell(bidAskQuote.getAsk());
				currentRecord.setCashFlow(bidAskQuote.getBid() - bidAskQuote.getAsk());
				// The "today" key is the signal that handleUI reads to merge currentRecord into
				// the lists.
				map.put("today", null);
			} else {
				currentRecord.setAmBuy(0);
				currentRecord.setAmSell(0);
				currentRecord.setCashFlow(0);
				map.put("today", null);
			}
		}

		if (fieldValueMap.containsKey("37")) {
			if (fieldValueMap.get("37") != null) {
				currentRecord.setTurnOver(StringUtil.parseDouble(fieldValueMap.get("37").toString()));
				map.put("today", null);
			} else {
				currentRecord.setTurnOver(0D);
				map.put("today", null);
			}
		}
		// The "today" key also raises isNeedRefresh.
		if (map != null && map.containsKey("today")) {
			isNeedRefresh = true;
		}
	}

	@Override
	public void forceRefresh() {
		super.forceRefresh();
		// Drops the current subscription before sendRequest restarts the history and today flow.
		removeRequest();
		sendRequest(false);
	}

	@Override
	public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> map) {
		updateCurrentRecord(quoteStruct, map);
	}

	@Override
	public void handleUI(HashMap<String, Object> map) {
		if (map != null && map.containsKey("today")) {
			DailyStatistics last = null;
			if (records != null && records.size() > 0) {
				last = records.get(0);
			}
			boolean moveOne = false;
			// Records with the same time are treated as the same day: today's record is replaced
			// in place. Otherwise it becomes a new head entry and moveOne keeps dates and
			// chartValues in step.
			if (last != null && last.getTime() == currentRecord.getTime()) {
				records.set(0, currentRecord);
			} else {
				if (records == null) records = new ArrayList<DailyStatistics>();
				records.add(0, currentRecord);
				moveOne = true;
			}


			// Only row 0 is recomputed: averages and deltas read later indexes only, so older rows
			// do not change when a newer day is added.
			DailyStatistics d = records.get(0);
			String date = formatDate(d.getTime());
			double avgTover = averageTurnOver(records, 0);
			double tOverDiff = turnOverDelta(records, 0);


			rowData.put(date,
					new String[]{
							date,
							StringUtil.formatToKBM(d.getTurnOver(), 2, false),
							(tOverDiff == Double.MAX_VALUE) ? "--" : StringUtil.formatToKBM(tOverDiff, 2, true),
							(avgTover != Double.MAX_VALUE) ? StringUtil.formatToKBM(avgTover, 2, false) : "--"
					});

			if (moveOne) {
				dates.add(0, date);
				Double[] ds = splitTurnOver(d);
				if (ds != null && ds.length >= 3) {
					chartValues[0].add(0, ds[0]);
					chartValues[1].add(0, ds[1]);
					chartValues[2].add(0, ds[2]);
				}
			} else {
				Double[] ds = splitTurnOver(d);
				if (ds != null && ds.length >= 3) {
					// set(0) relies on chartValues already holding the head entry that matches
					// records.get(0).
					chartValues[0].set(0, ds[0]);
					chartValues[1].set(0, ds[1]);
					chartValues[2].set(0, ds[2]);
				}
			}

			updateChart();

			if (adapter != null) {
				// The notification is posted through mHandler rather than called directly.
				mHandler.post(adapter::notifyDataSetChanged);
			}
		}
	}

	@Override
	public boolean isAllStreaming() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The stock code comes from the parent tab and keys every request and the streaming
		// filter.
		parent = (QuoteTabFragment) getParentFragment();
		if (parent != null) code = parent.code;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.com_talrotia_quote_trans_turnover_main, container, false);
		code108 = new String[]{"17", "65", "75"};
		this.inflater = inflater;

		isSsQuote = ConfigurationUtils.isHkQuoteTypeSs();
		// Dates are displayed and keyed as yyyy-MM-dd, unlike the yyyyMMdd form parsed for today.
		dateFormat = StringUtil.getSimpleDateFormat("yyyy-MM-dd");

		initViews(view);
		return createView(view);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		parent = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// After this, formatDate returns null until onCreateView sets the format again.
		dateFormat = null;
		rowData.clear();
		dates.clear();
		// Fresh lists are assigned here; the adapter does not hold chartValues, so replacing them
		// does not affect it.
		chartValues = new List[]{new ArrayList<Double>(), new ArrayList<Double>(), new ArrayList<Double>()};

		if (adapter != null) {
			mHandler.post(adapter::notifyDataSetChanged);
		}
		if (chartView != null) {
			CommonUtils.setBackgroundDrawable(chartView, null);
		}

		if (chart != null) chart.dismissPop();
		inflater = null;
	}

	@Override
	public void removeRequest() {
		// Only streaming mode subscribes through QuoteRequests, so in other modes nothing here
		// needs removing.
		if (!ConfigurationUtils.isHkQuoteTypeSs()) return;
		super.removeRequest();
		QuoteRequests.removeQuoteTransTurnover(code);
	}

	@Override
	public void sendRequest(boolean isBackground) {
		// Cleared in place because the adapter shares dates and rowData.
		records.clear();
		dates.clear();
		rowData.clear();
		chartValues = new List[]{new ArrayList<Double>(), new ArrayList<Double>(), new ArrayList<Double>()};

		// Sets awaitingToday back to false, so quotes from an earlier subscription are ignored
		// until this history arrives.
		initCurrentRecord();

		DataRequests.requestQuoteTransTurnoverHistory(new Response.Listener<List<String>>() {
			@Override
			public void onResponse(List<String> response) {
				setLoadingVisibility(false);

				// Replaces records with the parsed list, which handleUI later extends at index 0.
				records = TransDataParser.format(response);


				// Time of the newest historical day, or 0 when none; it decides below whether
				// today still has to be fetched.
				long tm = (records != null && records.size() > 0) ? records.get(0).getTime() : 0;
				if (records != null)
					for (int i = 0; i < records.size(); i++) {
						DailyStatistics d = records.get(i);
						String date = formatDate(d.getTime());
						double avgTover = averageTurnOver(records, i);
						double tOverDiff = turnOverDelta(records, i);
						dates.add(date);
						rowData.put(date,
								new String[]{
										date,
										StringUtil.formatToKBM(d.getTurnOver(), 2, false),
										(tOverDiff == Double.MAX_VALUE) ? "--" : StringUtil.formatToKBM(tOverDiff, 2, true),
										(avgTover != Double.MAX_VALUE) ? StringUtil.formatToKBM(avgTover, 2, false) : "--"
								});
						Double[] ds = splitTurnOver(d);
						if (ds != null && ds.length >= 3 && chartValues != null) {
							chartValues[0].add(ds[0]);
							chartValues[1].add(ds[1]);
							chartValues[2].add(ds[2]);
						}
					}


				// The history does not end with today, so today's figures come either from the
				// streaming subscription or from a one-off request.
				if (tm != currentRecord.getTime()) {
					awaitingToday = true;
					if (ConfigurationUtils.isHkQuoteTypeSs()) {
						QuoteRequests.requestQuoteTransTurnover(code);
					} else {
						DataRequests.requestQuoteTransTurnoverToday(new Response.Listener<List<String>>() {
							@Override
							public void onResponse(List<String> response) {
								// The first two response entries are kept for the refresh-time
								// label. The remaining entries are queued after a fixed "1,1,1"
								// line and processed on the task executor.
								String[] last = new String[2];
								if (response != null && response.size() > 0) {
									Vector<String> vector = new Vector<String>();
									vector.add("1,1,1");
									for (int i = 0; i < response.size(); i++) {
										if (i == 0) {
											last[0] = response.get(0);
										} else if (i == 1) {
											last[1] = response.get(1);
										} else vector.add(response.get(i));
									}
									Bmp108Loader.initBmpBrokerNameSender();
									CommonUtils.taskExecutor.execute(() -> Bmp108Loader.getBmpProcess().processData(vector));
								} else {
									// With no data for today, the history alone is drawn.
									updateChart();

									if (adapter != null) mHandler.post(adapter::notifyDataSetChanged);
								}
								if (remarkView != null) {
									remarkView.setTime(QuoteUtils.getAllRefreshTime(last, "HK"));
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// On failure, the history is still drawn and listed.
								updateChart();
								if (adapter != null) mHandler.post(adapter::notifyDataSetChanged);
							}
						}, code);
					}
				} else {
					// The history already includes today, so it is shown as is.
					updateChart();
					if (adapter != null) mHandler.post(adapter::notifyDataSetChanged);
				}
			}
		}, error -> setLoadingVisibility(false), code);

		if (parent != null) {
			parent.getNameBar();
		}
	}
}
