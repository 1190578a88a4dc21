/*
 * Shows a sortable list of BriveToItem records fetched through DataRequests. sendRequest parses
 * the JSON reply with Gson, refills ipoList in place, resets the shared sort defaults on
 * SortableTitleFragment and sends message 0. _refreshUI answers that message by ending the loading
 * and pull-to-refresh state, then calls sendSortRequest, which sorts ipoList with IpoComparator
 * and hands it to the adapter. Because the sort defaults are static, they are also written back on
 * every response and when the view is destroyed.
 */
package ipo.calendar;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.calendar.ipo.BrivetoAdapter;
import app.ipo3.BriveToItem;
import app.ipo3.BriveToResponse;
import logging.Logger;
import app.quote2.QuoteData;
import app.quote.DataRequests;
import app.quote.sort.RecordComparator;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.SortableTitleFragment;
import com.android.volley.Response;
import com.google.gson.GsonBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class BriveToIpoFragment extends SortableTitleFragment {
	private View rootView;

	private ArrayList<BriveToItem> ipoList = new ArrayList<>();
	private BrivetoAdapter ipoAdapter;
	public final int pageSize = 40;

	/**
	 * The handler is bound to the main looper, so handleUI's adapter refresh runs on the UI thread
	 * whichever thread calls handleUI.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());


	public BriveToIpoFragment() {
		super();
	}

	/**
	 * Turns the raw reply string into a list for the callback. An empty reply, a missing list or a
	 * parse failure all deliver null. Transport errors go straight to errorListener.
	 */
	private void requestBriveTo(DataRequests.ResponseCallback<List<BriveToItem>> callback, Response.ErrorListener errorListener) {
		DataRequests.requestMarketIPOBriveTo(
				response -> {
					if (TextUtils.isEmpty(response)) {
						callback.onResponse(null);
						return;
					}
					if (callback != null) {
						try {
							BriveToResponse result = new GsonBuilder().create().fromJson(response, BriveToResponse.class);
							if (result != null && result.getBriveToIPO() != null) {
								callback.onResponse(result.getBriveToIPO());
							} else {
								callback.onResponse(null);
							}
						} catch (Exception e) {
							Logger.w(e, "requestBriveToIPO request failed");
							callback.onResponse(null);
						}
					}
				},
				errorListener);
	}

	@Override
	public void _refreshUI(Message msg) {
		// Only what == 0 is handled; any other message is ignored.
		switch (msg.what) {
			case 0:
				setLoadingVisibility(false);
				if (isRefreshing) {
					isRefreshing = false;
					swipe.refreshFinish(0);
				}
				// Sorting after each load reapplies the currently chosen column to the fresh data.
				sendSortRequest();

				break;

		}

	}

	@Override
	public void handleUI(HashMap<String, Object> bundle) {
		mainHandler.post(ipoAdapter::notifyDataSetChanged);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.com_talrotia_calendar_ipo_main, container, false);
		return createView(rootView);
	}

	@Override
	public void setReturnData(String function, QuoteData quoteData, Map<String, Object> map) {

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Restores the static sort defaults so the next SortableTitleFragment starts on good_til
		// with ORDER_ASC holding ORDER_DESC's value. The change is shared by every subclass.
		clearListenerForTitle(rootView);
		SortableTitleFragment.DEFAULT_SORT_FIELD = "good_til";
		SortableTitleFragment.ORDER_ASC = SortableTitleFragment.ORDER_DESC;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// The adapter's observer is told only when the user starts a touch scroll, not on fling or
		// idle.
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			if(ipoAdapter != null && Objects.nonNull(ipoAdapter)) {
				ipoAdapter.getObserver().notifyOnScrollChanged();
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initPullToRefresh(view);

		if (view.findViewById(R.id.briveto_title_layout) != null) {
			view.findViewById(R.id.briveto_title_layout).setVisibility(View.VISIBLE);
		}
		TextView remark = view.findViewById(R.id.talrotia_remark);
		remark.setText(getString(R.string.com_talrotia_prelistingipo_tip_support));
		remark.setTextSize(12);

		StockViewHelper.initBrivetoIpoHeaderTitle(view);

		// Marks the title matching the current static defaults before any data has loaded.
		findTitleAndSetClick(view, SortableTitleFragment.DEFAULT_SORT_FIELD, SortableTitleFragment.ORDER_ASC);

		swipe = view.findViewById(R.id.refresh_layout);
		swipe.setOnRefreshListener(
				new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						isRefreshing = true;
						// A pull re-requests the data, passing true only when
						// SettingLibHelper.updateType is 1.
						performRequest(SettingLibHelper.updateType == 1);
					}
				});

		listView = view.findViewById(R.id.list);


		// The map is keyed by getHkexid, and ipoList has just been replaced by an empty list, so
		// the adapter starts with an empty map and list.
		ipoList = new ArrayList<>();
		Map<String, Object> mapData = new HashMap<>();
		for (BriveToItem company : ipoList) {
			mapData.put(company.getHkexid(), company);
		}
		ipoAdapter = new BrivetoAdapter(view.getContext(), mapData, ipoList);

		ipoAdapter.fixedWidth = 170;


		TextView emptyView = view.findViewById(R.id.empty_tv);
		// The ListView shows empty_tv while the adapter has no rows.
		listView.setEmptyView(emptyView);
		listView.setAdapter(ipoAdapter);

		// The swipe layout is attached to the list only when it reports itself pullable.
		if (swipe.getPullable()) {
			setSwipeToListView(swipe);
		}
		listView.setOnScrollListener(this);
		View headerView = view.findViewById(R.id.header);
		ipoAdapter.setScCount(2);
		ipoAdapter.setHeader(headerView);
	}

	@Override
	public void sendRequest(boolean getQuotes) {
		requestBriveTo(new DataRequests.ResponseCallback<List<BriveToItem>>() {
			@Override
			public void onResponse(List<BriveToItem> response) {
				setLoadingVisibility(false);
				// The list is cleared even when the response is null, so a failed or empty fetch
				// shows the empty view.
				ipoList.clear();
				if (response != null) {
					// Filling the existing list in place keeps it the same ArrayList object the
					// adapter was built with.
					ipoList.addAll(new ArrayList<>(response));
				}

				// Every response resets the sort field to good_til and re-marks the matching title
				// on rootView.
				SortableTitleFragment.DEFAULT_SORT_FIELD = "good_til";
				SortableTitleFragment.ORDER_ASC = SortableTitleFragment.ORDER_DESC;
				findTitleAndSetClick(
						rootView,
						SortableTitleFragment.DEFAULT_SORT_FIELD,
						SortableTitleFragment.ORDER_ASC);
				// Message 0 is the case _refreshUI handles: it hides loading, finishes any pull
				// refresh and sorts.
				mHandler.sendEmptyMessage(0);

			}
		}, new CommonUtils.FragmentErrorListener());

	}

	@Override
	public void sendSortRequest() {
		// A sortIndex of -1 means no title column is chosen, so the default path sorts by latest
		// posting date.
		if (sortIndex != -1) {
			switch (sortIndex) {
				// Title view ids map to comparator codes: 90 name, 100 first posting date, 101
				// board, 102 latest posting date, 103 list status, 110 getNature.
				case R.id.tt_name:
					Collections.sort(ipoList, new IpoComparator(90, sortOrder2));
					break;
				case R.id.tt_firstpostingdate:
					Collections.sort(ipoList, new IpoComparator(100, sortOrder2));
					break;
				case R.id.tt_board:
					Collections.sort(ipoList, new IpoComparator(101, sortOrder2));
					break;
				case R.id.tt_latestpostingdate:
					Collections.sort(ipoList, new IpoComparator(102, sortOrder2));
					break;
				case R.id.tt_liststatus:
					Collections.sort(ipoList, new IpoComparator(103, sortOrder2));
					break;
				case R.id.tt_industry:
					Collections.sort(ipoList, new IpoComparator(110, sortOrder2));
					break;
			}
		} else {
			if ("A".equals(myOrderSortOrder)) {
				// Collections.sort is stable, so reversing first flips the order of items that tie
				// on latest posting date.
				Collections.reverse(ipoList);
			}
			Collections.sort(ipoList, new IpoComparator(102, sortOrder2));
		}
		// The adapter receives the sorted list after every sort, whichever path was taken.
		ipoAdapter.setList(ipoList);
	}

	/**
	 * Compares records by the field that sortType selects. A sortOrder of "A" sorts ascending; any
	 * other value, null included, sorts descending.
	 */
	private static class IpoComparator extends RecordComparator implements Comparator<BriveToItem> {
		int sortType;
		/**
		 * A single static formatter with the pattern yyyy/MM/dd is shared by every comparator
		 * instance.
		 */
		private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

		public IpoComparator(int id, String sortOrder) {
			sortType = id;
			if ("A".equals(sortOrder)) {
				setAsc(true);
			} else {
				setAsc(false);
			}
		}

		/**
		 * Returns milliseconds since the epoch. Throwing on null lets stampOrNull treat missing
		 * and unparsable dates the same way.
		 */
		public Long dateToStamp(String s) throws ParseException {
			if (s == null) {
				throw new ParseException("missing date", 0);
			}
			Date date = dateFormat.parse(s);
			return date.getTime();
		}

		private Long stampOrNull(String s) {
			try {
				return dateToStamp(s);
			} catch (ParseException e) {
				return null;
			}
		}

		@Override
		public int compare(BriveToItem c1, BriveToItem c2) {
			int ret = 0;
			// Language check 2 picks the English name, otherwise the Chinese one. Appending ""
			// turns a null name into the string "null".
			String firstSortName =
					(SettingLibHelper.checkLan(2)
							? c1.getNameeng()
							: c1.getNamechi())
							+ "";
			String secondSortName =
					(SettingLibHelper.checkLan(2)
							? c2.getNameeng()
							: c2.getNamechi())
							+ "";

			if (c1 == null || c2 == null) {
				return 0;
			}

			switch (sortType) {
				case 90:
					// For the name column, the display names serve both as the compared values and
					// as the trailing pair of arguments.
					ret = compareStringAndRef(firstSortName, secondSortName, firstSortName, secondSortName);
					break;

				case 100:
					// An unparsable first posting date sorts after every valid one.
					ret = compareLongAndRef(stampOrNull(c1.getFirstpostingdate()), stampOrNull(c2.getFirstpostingdate()), firstSortName, secondSortName);
					break;
				case 101:
					// Field columns pass the two display names as the last two arguments to
					// compareStringAndRef.
					ret = compareStringAndRef(c1.getBoard(), c2.getBoard(), firstSortName, secondSortName);
					break;
				case 102:
					// an unparsable date sorts after every valid one
					ret = compareLongAndRef(stampOrNull(c1.getLatestpostingdate()), stampOrNull(c2.getLatestpostingdate()), firstSortName, secondSortName);
					break;
				case 103:
					ret = compareStringAndRef(c1.getListstatus(), c2.getListstatus(), firstSortName, secondSortName);
					break;

				case 110:
					ret = compareStringAndRef(c1.getNature(), c2.getNature(), firstSortName, secondSortName);
					break;

			}
			// An unmatched sortType returns 0, which leaves the order unchanged under the stable
			// sort.
			return ret;

		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The side bar is hidden each time the fragment becomes visible; becoming hidden does
		// nothing extra.
		if (isVisibleToUser) {
			CommonUtils.hideSideBar();
		}
	}


}
