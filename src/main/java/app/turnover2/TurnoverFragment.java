/*
 * Shows market-wide turnover as a bar chart of up to the last ten dates and a table of up to the
 * latest twenty, split into market total, warrant and CBBC figures. sendRequest fetches the
 * history over HTTP, parses it into dailyValues keyed by yyyy-MM-dd date, drops incomplete days,
 * sorts the dates and builds table rows. It then fills in today's figures through a TCP quote
 * subscription in SS mode, or through a second HTTP request otherwise. Pushed quote fields land in
 * latestValues via handleQuoteStruct, and handleUI stores that array as today's entry and redraws.
 * The chart and list adapter read the shared dates, dailyValues and rowMap, and a draw message
 * clears the loading and refresh indicators.
 */
package app.turnover2;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.Bmp108Loader;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.TalroTiaRemarkViewBase;
import com.talrotia.library.mq.TalroTiaSingleRemarkView;
import com.talrotia.library.marketquote.basefragments.BaseQuoteFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.chart2.ChartDataUtils;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import app.futures.data.BullBearTurnover;
import app.futures.data.CallPutTurnover;
import app.url.UrlRequest2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * <pre>
 * Market turnover view: chart and table of market, warrant and CBBC turnover.
 * </pre>
 */
public class TurnoverFragment extends BaseQuoteFragment {
    private static final String HSIS_AOI = "HSIS.AOI";
    /**
     * Fields subscribed for HSIS_AOI in SS mode; handleQuoteStruct reads "37" into slot 0, "94"
     * into slot 1 and "93" into slot 2 of latestValues.
     */
    public String[] quoteFields = { "37", "93", "94" };
	/**
	 * Message id sent at the end of every outer response path, success or error, so the loading
	 * state always ends.
	 */
	public final int draw = 102; // draw ui
	
	/**
	 * Visibility flags indexed by legend button (0 stock, 1 CBBC, 2 warrant), the same order as
	 * barColors, not the chart's series order.
	 */
	public boolean[] draw_id = { true, true, true }; // which of the three bars are drawn

	public TransTextView[] legendViews;
	public View[] colorViews;
	public View chartView;
	/**
	 * Legend swatch colors per button index; ToggleClickListener restores a swatch to this color
	 * when its bar is shown again.
	 */
	public int[] barColors;
	public int textShowColor; // color of showing legendViews text
	public int textHideColor; // color of hiding legendViews text
	public int chartHideColor; // color of hiding the bar in chart
	public TurnoverBarChart chart;

	public TalroTiaSingleRemarkView remarkView;
	public MyListView listView8;
	public MyScrollView scrollView;
	public TurnoverAdapter adapter;
	public LayoutInflater inflater;

	public SimpleDateFormat inputFormat; // yyyy-MM-dd
	public SimpleDateFormat outputFormat; // yyyy-MM-dd

	public int stockColor; // color of market turnover bar in chart
	public int warrantColor; // color of warrant turnover bar in chart
	public int cbbcColor; // color of cbbc turnover bar in chart

	/**
	 * Each array holds the three turnovers in the order of codes: index 0 HSIS.AOI market total, 1
	 * WAR, 2 CBBC.
	 */
	public Map<String, Double[]> dailyValues = new HashMap<String, Double[]>(); // key：日期(yyyy-MM-dd)
																				// values:
																				// HSIS.AOI
																				// /
																				// WAR
																				// /
																				// CBBC
	public List<String> dates = new ArrayList<String>();
	/**
	 * Each date maps to itself; filled only while parsing the history response.
	 */
	public Map<String, String> displayNames = new HashMap<String, String>(); // key and value:
																				// date
	public Map<String, TurnoverRow> rowMap = new HashMap<String, TurnoverRow>();

	@Override
	public void _refreshUI(Message msg) {
		super._refreshUI(msg);
		// Only the draw message is handled here; other messages go to the superclass alone.
		switch (msg.what) {
		case draw:
			setLoadingVisibility(false);
			// isRefreshing is set by the swipe listener, so the pull-to-refresh animation is
			// finished only for refreshes the user started.
			if (isRefreshing) {
				isRefreshing = false;
				swipe.refreshFinish(0);
			}
			break;
		}
	}

	@Override
	public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> instantFlag) {
		// A null struct is ignored, so previous values stay in latestValues.
		if (quoteStruct == null)
			return;

		String code = quoteStruct.getCode();
		Map<String, Object> map = quoteStruct.getFieldValueMap();
		// Only the index quote carries turnover fields; other codes are ignored.
		if (HSIS_AOI.equals(code)) {
			if (map.containsKey("37")) { // mt turnover
				Long value = (Long) map.get("37");
				// A missing value counts as zero, and each field that is present sets
				// isNeedRefresh.
				latestValues[0] = value == null ? 0 : value.doubleValue(); // HSIS.AOI
				isNeedRefresh = true;
			}

			if (map.containsKey("94")) {
				// The warrant figure is the total from a CallPutTurnover object, with zero used
				// when the object or its total is null.
				CallPutTurnover war = (CallPutTurnover) map.get("94");
				if (war != null) {
					latestValues[1] = war.getAllTurnover() == null ? 0.0 : war.getAllTurnover().doubleValue();
				} else {
					latestValues[1] = 0.0;
				}
				isNeedRefresh = true;
			}

			if (map.containsKey("93")) {
				BullBearTurnover cbbc = (BullBearTurnover) map.get("93");
				if (cbbc != null) {
					latestValues[2] = cbbc.getAllTurnover() != null ? cbbc.getAllTurnover().doubleValue() : 0.0;
				} else {
					latestValues[2] = 0.0;
				}
				isNeedRefresh = true;
			}
		}
	}

	/**
	 * <pre>
	 * Update the chart and table.
	 * </pre>
	 */
	@Override
	public void handleUI(HashMap<String, Object> instantFlag) {
		// Nothing is drawn until the history request has produced at least one date, so pushes
		// that arrive early only update latestValues.
		if (dates == null || dates.size() <= 0) 
			return ;
		
		if (!dates.contains(currentDate)) {
			dates.add(currentDate);
		}
		
		// latestValues itself is stored, not a copy, so today's entry in dailyValues keeps
		// following later pushes into the same array.
		dailyValues.put(currentDate, latestValues);
		updateChart();
		
		// Only today's row is rebuilt; rows for past dates come from buildRows.
		rowMap.put(currentDate, buildRow(currentDate, latestValues));
		TurnoverRow rowMapTemp = rowMap.get(currentDate);
		
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (chart != null) {
			chart.updatePopData(currentDate);
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.com_talrotia_market_trans_turnover_main, container, false);
		// Set before createView.
		code108 = new String[] { "17", "65", "75" };
		this.inflater = inflater;
		initViews(view);
		View retView = createView(view);

		return retView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		dailyValues.clear();
		dates.clear();
		displayNames.clear();
		rowMap.clear();

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		inputFormat = null;
		outputFormat = null;
		if (chartView != null) {
			CommonUtils.setBackgroundDrawable(chartView, null);
		}
		if (chart != null) {
			chart.dismissPop();
		}
		inflater = null;
	};

	@Override
	public void removeRequest() {
		// Only SS mode subscribes over TCP, so in other modes there is nothing to remove and the
		// base removal is skipped as well.
		if (!ConfigurationUtils.isHkQuoteTypeSs())
			return;
		
		super.removeRequest();
		RequestCommand.removeQuoteRequestTcp(HSIS_AOI, fieldList);
	}

	/**
	 * <pre>
	 * Get all turnover data from the turnover server, then request the
	 * data of today when the last date is not today.
	 * </pre>
	 */

	@Override
	public void sendRequest(boolean autoPush) {
		// dailyValues is not cleared here, so entries from an earlier load stay until a date is
		// parsed again and overwritten.
		dates.clear();
		displayNames.clear();
		rowMap.clear();
		codes.clear();
		codes.add(HSIS_AOI);
		codes.add("WAR");
		codes.add("CBBC");

		String url = UrlRequest2.TransTurnover.INSTANCE.getReplacedDomain(RequestCommand.contentKey);
		String codeStr = "code=" + QuoteUtils.convertToString(codes);

		RequestCommand.send4ListData(new Response.Listener<List<String>>() {
			@Override
			public void onResponse(List<String> response) {
				// Lines from index 2 onward are data, so a usable response needs more than three
				// lines; shorter ones skip parsing but still send draw.
				if (response != null && response.size() > 3) {
					if (dailyValues == null) {
						dailyValues = new HashMap<String, Double[]>();
					}
					// 得到所有turnover data
					try {
						for (int row = 2; row < response.size(); row++) {

							// Each data line must split into exactly two CSV fields, a code and
							// its record; anything else is skipped.
							String[] data = StringUtil.buildCsvArray(response.get(row));
							if (data == null || data.length != 2) {
								continue;
							}

							String code = data[0];
							String record = data[1]; // date DATA

							// The code's position in codes picks the array slot, so an unknown
							// code (index -1) is dropped.
							int index = codes.indexOf(code);
							if (index < 0 || record == null)
								continue;

							// The record is a $-separated list of date:value entries; entries
							// without exactly one colon are skipped.
							String[] dateData = record.split("\\$");
							for (int i = 0; i < dateData.length; i++) {
								String dayEntry = dateData[i];
								String[] dayData = dayEntry.split(":");
								if (dayData.length != 2)
									continue;
								String dayStr = convertDate(dayData[0]);
								if (!dates.contains(dayStr)) {
									dates.add(dayStr);
									displayNames.put(dayStr, dayStr);
								}

								Double[] dayValues = dailyValues.get(dayStr);
								if (dayValues == null) {
									// New arrays start with all three slots null, which lets the
									// later filter detect codes that had no entry for that date.
									dayValues = new Double[codes.size()]; //  codes.size() = 3
									dailyValues.put(dayStr, dayValues);
								}

								// A value of the form "a|b" is stored as the sum, so "1.5|2.5"
								// gives 4.0; a single value is stored as is, and unparsable parts
								// count as 0.0.
								String[] turnoversArray = dayData[1].split("\\|");
								if (turnoversArray.length == 2) {
									dayValues[index] = StringUtil.parseDouble(turnoversArray[0], 0.0)
											+ StringUtil.parseDouble(turnoversArray[1], 0.0);
								}
								if (turnoversArray.length == 1) {
									dayValues[index] = StringUtil.parseDouble(turnoversArray[0], 0.0);
								}
							}
						}

						// 过滤掉不合法的日期
						for (String date : new ArrayList<String>(dates)) {
							Double[] dayValues = dailyValues.get(date);

							if (dayValues == null || dayValues.length < 3 || dayValues[0] == null
									|| dayValues[1] == null || dayValues[2] == null) {
								dates.remove(date);
								dailyValues.remove(date);
							}
						}
						// 将日期按先后排序
						Collections.sort(dates, new Comparator<String>() {

							@Override
							public int compare(String lhs, String rhs) {
								// Dates are compared by epoch milliseconds; a date parseTime
								// cannot read becomes -1 and sorts first.
								Long l = parseTime(outputFormat, lhs);
								return l.compareTo(parseTime(outputFormat, rhs));
							}
						});
						// 图表日期
						if (dates != null && dates.size() > 0) {
							// After sorting, the last element is the newest date in the history.
							String lastDay = dates.get(dates.size() - 1);
							String today = ChartDataUtils.getToday("1");

							// Today comes as yyyyMMdd and is reformatted to yyyy-MM-dd so it can
							// be compared with the history dates.
							Date todayTemp = StringUtil.getSimpleDateFormat("yyyyMMdd").parse(today);
							currentDate = outputFormat.format(todayTemp);

							// 對應turnover date
							buildRows();

							// dont has this trading day (today) data
							if (!lastDay.equals(currentDate)) {

								if (ConfigurationUtils.isHkQuoteTypeSs()) {
									// The subscription replaces fieldList with quoteFields; later
									// pushes reach handleQuoteStruct.
									fieldList.clear();
									Collections.addAll(fieldList, quoteFields);
									RequestCommand.sendQuoteRequestTcp(HSIS_AOI, fieldList, commandType);
								} else {

									String todayURL = UrlRequest2.TransTurnoverToday.INSTANCE
											.getReplacedDomain(RequestCommand.contentKey);
									RequestCommand.send4ListData(new Response.Listener<List<String>>() {
												@Override
												public void onResponse(List<String> response) {
													// The first two response lines are refresh times;
													// the remaining lines are quote data for the index.
													String[] refreshTimes = new String[2];
													if (response != null && response.size() > 0) {
														Vector<String> data = new Vector<String>();
														// The header line "1,1,1" is put in front of the
														// data lines before the Vector goes to the
														// Bmp108Loader processor.
														data.add("1,1,1");
														for (int j = 0; j < response.size(); j++) {
															if (j == 0) {
																refreshTimes[0] = response.get(0);
															} else if (j == 1) {
																refreshTimes[1] = response.get(1);
															} else {
																data.add(response.get(j)); // HSIS.AOI
																							// data
															}
														}

														Bmp108Loader.initBmpBrokerNameSender();
														
														// Processing runs on the shared background executor
														// rather than the network callback thread.
														CommonUtils.taskExecutor.execute(new Runnable() {
															@Override
															public void run() {
																Bmp108Loader.getBmpProcess().processData(data);
															}
														});
													} else { // 沒有today data
														// Without today's data, the chart and table show the
														// history only.
														updateChart();
														if (adapter != null) {
															adapter.notifyDataSetChanged();
														}
													}
													if (remarkView != null) {
														// Runs whether or not data arrived; with an empty
														// response both refresh times are null.
														remarkView.setTime(QuoteUtils.getAllRefreshTime(refreshTimes, "HK"));
													}
												}
											}, new Response.ErrorListener() {

												@Override
												public void onErrorResponse(VolleyError error) {
													// On failure of the today request, the already
													// parsed history is still drawn.
													updateChart();
													if (adapter != null) {
														adapter.notifyDataSetChanged();
													}
												}
											}, todayURL + "?code=" + HSIS_AOI, null);
								}
							} else {
								updateChart();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mHandler.sendEmptyMessage(draw);
			}
		}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mHandler.sendEmptyMessage(draw);
					}
				}, url, codeStr);
	}
	
	  /**
     * start the Timer
     *
     * @param refresh (refresh data first or not)
     */
	@Override
	public void startMyTimer(boolean refresh){
	    // In SS mode the base timer drives updates; otherwise each timer start reloads everything
	    // with a fresh sendRequest.
	    if(ConfigurationUtils.isHkQuoteTypeSs()) super.startMyTimer(refresh);
	    else sendRequest(refresh);
	}

	public final void initViews(View contentView) {
		// Both formats use the same pattern, so convertDate reparses a date and writes it back in
		// the zero-padded yyyy-MM-dd form.
		inputFormat = StringUtil.getSimpleDateFormat("yyyy-MM-dd");
		outputFormat = StringUtil.getSimpleDateFormat("yyyy-MM-dd");

		swipe = contentView.findViewById(R.id.refresh_layout);
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				RefreshContentFragment fragment = TurnoverFragment.this;
				// Marks the request as user-started so the draw message ends the swipe animation.
				fragment.isRefreshing = true;
				fragment.performRequest(true);
			}
		});

		scrollView = contentView.findViewById(com.qualevik.fidosdklib.R.id.scrollView);
		scrollView.setSwipe(swipe);

		textShowColor = CommonUtils.getColor(R.color.com_talrotia_market_trans_legend_txt_show);
		textHideColor = CommonUtils.getColor(R.color.com_talrotia_market_trans_legend_txt_hide);
		remarkView = contentView.findViewById(R.id.remark_view);
		remarkView.setState(ConfigurationUtils.isHkQuoteTypeSs() ? TalroTiaRemarkViewBase.State.SS
				: TalroTiaRemarkViewBase.State.RT);
		listView8 = contentView.findViewById(R.id.listview);
		// The adapter gets the fragment's own dates list and rowMap, so notifyDataSetChanged shows
		// changes without copying.
		adapter = new TurnoverAdapter(dates, rowMap);
		listView8.setAdapter(adapter);
		listView8.setFocusable(false);
		chartView = contentView.findViewById(R.id.chart_view);
		// Fixes the chart area height at 160 while its width fills the parent.
		CommonUtils.reSizeView(chartView, ViewGroup.LayoutParams.MATCH_PARENT, 160);
		View[] btns = new View[3];
		btns[0] = contentView.findViewById(R.id.btn1);
		btns[1] = contentView.findViewById(R.id.btn2);
		btns[2] = contentView.findViewById(R.id.btn3);
		legendViews = new TransTextView[3];
		legendViews[0] = contentView.findViewById(R.id.legend1);
		legendViews[1] = contentView.findViewById(R.id.legend2);
		legendViews[2] = contentView.findViewById(R.id.legend3);
		colorViews = new View[3];
		colorViews[0] = contentView.findViewById(R.id.colorView1);
		colorViews[1] = contentView.findViewById(R.id.colorView2);
		colorViews[2] = contentView.findViewById(R.id.colorView3);
		stockColor = CommonUtils.getColor(R.color.com_talrotia_market_trans_tr_stock);
		warrantColor = CommonUtils.getColor(R.color.com_talrotia_market_trans_tr_warrant);
		cbbcColor = CommonUtils.getColor(R.color.com_talrotia_market_trans_tr_cbbc);

		// Indexed by button: 0 stock, 1 CBBC, 2 warrant.
		barColors = new int[] { stockColor, cbbcColor, warrantColor };
		chartHideColor = CommonUtils.getColor(R.color.com_talrotia_trans_tr_chart_hide);

		for (int i = 0; i < btns.length; i++) {
			CommonUtils.reSizeView(colorViews[i], 5, 15);
			btns[i].setOnClickListener(new ToggleClickListener(i));
			legendViews[i].setTextColor(textShowColor);
		}
		// The chart's series are in reverse button order (0 warrant, 1 CBBC, 2 stock), matching
		// the data arrays built in updateChart.
		chart = new TurnoverBarChart(new int[] { warrantColor, cbbcColor, stockColor }, chartView, false);
		// The chart is drawn as the background drawable of chartView, so redraws go through
		// chartView.invalidate().
		CommonUtils.setBackgroundDrawable(chartView, chart);
	}
	
	
	/**
	 * <pre>
	 * date：yyyy-MM-dd
	 * mt/warrant/cbbc ： 表格中显示的turnover信息
	 * warrantChgPer/cbbcChgPer ：percentage of the market turnover
	 * </pre>
	 */
	public class TurnoverRow {
		/**
		 * Holds the display strings for one table line; the two percentage strings give each
		 * product's share of the market total.
		 */
		public String date;
		public String mtTurnover;
		public String warrantTurnover;
		public String cbbcTurnover;
		public String warrantChgPer;
		public String cbbcChgPer;

		public TurnoverRow(String date, String mt, String warrant, String cbbc, String warrantChgPer,
				String cbbcChgPer) {
			this.date = date;
			mtTurnover = mt;
			warrantTurnover = warrant;
			cbbcTurnover = cbbc;
			this.warrantChgPer = warrantChgPer;
			this.cbbcChgPer = cbbcChgPer;
		}

		public String getCbbcChgPer() {
			return cbbcChgPer;
		}

		public String getCbbcTurnover() {
			return cbbcTurnover;
		}

		public String getDate() {
			return date;
		}

		public String getMtTurnover() {
			return mtTurnover;
		}

		public String getWarrantChgPer() {
			return warrantChgPer;
		}

		public String getWarrantTurnover() {
			return warrantTurnover;
		}
	}

	/**
	 * Returns null unless exactly three values are given; null slots count as zero. With mt 1000,
	 * war 150 and cbbc 50, the shares are 15 and 5 before formatting and wrapping as "(…%)"; when
	 * mt is zero both shares are 0 so there is no division by zero.
	 */
	public final TurnoverRow buildRow(String date, Double[] values) {
		if (values == null || values.length != 3)
			return null;
		Double mt = values[0] == null ? 0 : values[0];
		Double war = values[1] == null ? 0 : values[1];
		Double cbbc = values[2] == null ? 0 : values[2];
		String mtStr = StringUtil.formatToKBM(mt, 3, false);
		String warStr = StringUtil.formatToKBM(war, 3, false);
		String cbbcStr = StringUtil.formatToKBM(cbbc, 3, false);

		String warPer = "(" + StringUtil.formatRoundNumber(Double.valueOf(mt == 0 ? 0 : war / mt * 100), 3, false) + "%)";
		String cbbcPer = "(" + StringUtil.formatRoundNumber(Double.valueOf(mt == 0 ? 0 : cbbc / mt * 100), 3, false) + "%)";
		return new TurnoverRow(date, mtStr, warStr, cbbcStr, warPer, cbbcPer);
	}

	/**
	 * Build the table row
	 */
	public final void buildRows() {
		if (dates == null) {
			return;
		}

		// Rebuilds a row for every date; a date without a valid values array gets a null row,
		// which getView shows as blank cells.
		for (int i = 0; i < dates.size(); i++) {
			String date = dates.get(i);
			Double[] values = dailyValues.get(date);
			TurnoverRow row = buildRow(date, values);
			rowMap.put(date, row);
		}
	}

	/**
	 * List adapter of the turnover table, latest date first.
	 */
	public class TurnoverAdapter extends BaseAdapter {
		/**
		 * Both fields are replaced in the constructor by the fragment's shared collections.
		 */
		public List<String> dates = new ArrayList<String>();
		public Map<String, TurnoverRow> rowMap = new HashMap<String, TurnoverRow>();
		public int stripeColor = Color.WHITE;

		public TurnoverAdapter(List<String> strDates, Map<String, TurnoverRow> map) {
			this.dates = strDates;
			this.rowMap = map;

			// The stripe color comes from a theme attribute, with white when the theme does not
			// set it.
			TypedArray ta = CommonUtils.context.obtainStyledAttributes(new int[] { R.attr.com_talrotia_market_trans_turnover_listitem_bg });
			stripeColor = ta.getColor(0, Color.WHITE);
			ta.recycle();
		}

		public class RowHolder {
			public TransTextView dateView, 
								  mtTotalView, warrantTotalView,
								  warrantPerView, cbbcTotalView, cbbcPerView;
		}

		@Override
		public int getCount() {
			// The list is capped at 20 rows, so only the 20 newest dates are shown.
			if (dates.size() > 20)
				return 20;
			return dates.size();
		}

		@Override
		public Object getItem(int pos) {
			return dates.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			RowHolder holder;
			// Inflates and caches the views once per recycled row and reuses the holder from the
			// tag afterwards.
			if (convertView == null) {
				holder = new RowHolder();
				convertView = inflater.inflate(R.layout.com_talrotia_market_trans_turnover_list_item, parent, false);
				holder.dateView = convertView.findViewById(R.id.date);
				holder.mtTotalView = convertView.findViewById(R.id.mt_total);
				holder.warrantTotalView = convertView.findViewById(R.id.warrant_total);
				holder.warrantPerView = convertView.findViewById(R.id.warrant_per);
				holder.cbbcTotalView = convertView.findViewById(R.id.cbbc_total);
				holder.cbbcPerView = convertView.findViewById(R.id.cbbc_per);
				convertView.setTag(holder);
			} else {
				holder = (RowHolder) convertView.getTag();
			}

			// Row pos reads from the end of dates so the newest date comes first; with 25 dates,
			// pos 0 shows index 24 and pos 19 shows index 5.
			if (dates != null && dates.size() > dates.size() - pos - 1) {
				TurnoverRow row = rowMap.get(dates.get(dates.size() - pos - 1));
				if (row != null) {
					holder.dateView.setText(row.getDate());
					holder.mtTotalView.setText(row.getMtTurnover());
					holder.warrantTotalView.setText(row.getWarrantTurnover());
					holder.warrantPerView.setText(row.getWarrantChgPer());
					holder.cbbcTotalView.setText(row.getCbbcTurnover());
					holder.cbbcPerView.setText(row.getCbbcChgPer());
				} else {
					holder.dateView.setText("");
					holder.mtTotalView.setText("");
					holder.warrantTotalView.setText("");
					holder.warrantPerView.setText("");
					holder.cbbcTotalView.setText("");
					holder.cbbcPerView.setText("");
				}
			}

			// Even positions get the stripe color and odd ones lose their background, which also
			// resets recycled views.
			if (pos % 2 == 0)
				convertView.setBackgroundColor(stripeColor);
			else
				CommonUtils.setBackgroundDrawable(convertView, null);

			return convertView;
		}
	}

	public class ToggleClickListener implements View.OnClickListener {
		public int index;

		public ToggleClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// Flips the flag for this button only, then recolors its swatch and legend text to
			// match.
			draw_id[index] = !draw_id[index];
			if (draw_id[index]) { // 显示
				colorViews[index].setBackgroundColor(barColors[index]);
				legendViews[index].setTextColor(textShowColor);
			} else { // 隐藏
				colorViews[index].setBackgroundColor(chartHideColor);
				legendViews[index].setTextColor(textHideColor);
			}
			// The flags are reversed because the chart's series order is the opposite of the
			// button order.
			chart.setNeedDrawBar(new boolean[] { draw_id[2], draw_id[1], draw_id[0] });
			chartView.invalidate();
		}
	}
	
	/**
	 * 更新chart的数据，最多使用最近10天的数据
	 */
	public final void updateChart() {
		List<String> chartDates = new ArrayList<String>();
		// Keeps only the last 10 sorted dates; with 14 dates, subList(4, 14) is used.
		if (dates.size() > 10) {
			chartDates.addAll(dates.subList(dates.size() - 10, dates.size()));
		} else {
			chartDates.addAll(dates);
		}
		// Series 0 is warrant, 1 is CBBC and 2 is stock, matching the color order given to the
		// chart.
		List<Double>[] data = new List[] { new ArrayList<Double>(), new ArrayList<Double>(), new ArrayList<Double>() };

		for (int i = 0; i < chartDates.size(); i++) {
			Double[] dayValues = dailyValues.get(chartDates.get(i));
			// Dates without a three-value array are skipped, so the series can have fewer entries
			// than chartDates.
			if (dayValues == null || dayValues.length < 3)
				continue;
			
			for (int j = 0; j < 3; j++) {
				if (j == 2) {
					// HSIS.AOI - WAR - CBBC(stock turnover)
					if (dayValues[0] == null || dayValues[1] == null || dayValues[2] == null) {
						data[j].add(0d);
					} else {
						// Stock turnover is derived: with a total of 1000, warrant 150 and CBBC 50
						// the stock bar is 800; it is 0 if any part is missing.
						data[j].add(dayValues[0] - dayValues[1] - dayValues[2]);
					}
				} else if (j == 1) { // CBBC
					data[j].add(dayValues[2] == null ? 0 : dayValues[2]);
				} else if (j == 0) { // WAR
					data[j].add(dayValues[1] == null ? 0 : dayValues[1]);
				}
			}
		}
		
		if (chart != null) {
			chart.setChartData(chartDates, data);
			chartView.invalidate();
		}
	}
	
	/**
	 * Empty input and strings that fail to parse are returned unchanged; the parse error is only
	 * printed.
	 */
	public final String convertDate(String reverse) {
		String value = reverse;
		if (!TextUtils.isEmpty(value)) {
			try {
				Date pDate = inputFormat.parse(value);
				value = outputFormat.format(pDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * Returns -1 for empty or unparsable input, which places such dates before all others when
	 * sorting.
	 */
	public final long parseTime(SimpleDateFormat format, String time) {
		long timeMil = -1;
		try {
			if (!TextUtils.isEmpty(time)) {
				Date date = format.parse(time);
				timeMil = date.getTime();
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeMil;
	}

	/**
	 * Today's date as yyyy-MM-dd; set only after a history response with at least one valid date.
	 */
	public String currentDate = null;
	/**
	 * Today's three turnovers in codes order; handleUI stores this same array as today's entry in
	 * dailyValues.
	 */
	public Double[] latestValues = new Double[] { 0D, 0D, 0D };
}
