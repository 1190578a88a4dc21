/*
 * Shows a futures watchlist: it turns the saved watchlist entries into contract codes for day and
 * night sessions, and builds a quote struct for each code. Structs are also grouped by underlying,
 * so index prices can be copied onto every contract that shares one. initCodes must run before any
 * request is sent or removed, because those calls read codes and underlyMap. Building runs on the
 * calling thread, while list and visibility updates are posted to mHandler.
 */
package watchlist;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.futures.cache.MarketDataCache;
import futures.chart.BaseFutureChartFragment;
import app.future.FutureUtils;
import futures.chart.FutureListAdapter;
import app.future.FutureDataStruct;
import app.quote.QuoteRequests;

public class FutureWatchlistFragment extends BaseFutureChartFragment{
	/**
	 * Groups quote structs by underlying code, so one underlying update reaches every contract on
	 * it; it stays null until initCodes runs.
	 */
	public Map<String, List<FutureDataStruct>> underlyMap;
	/**
	 * When set, initCodes is deferred until the next onResume.
	 */
	public boolean initPending = false;
	/**
	 * Copy of FutureUtils.futureWatchlist taken in initCodes; when it is empty, the "no watchlist"
	 * view is shown.
	 */
	public List<String> rawCodes = new ArrayList<>();

	public TransTextView noWatchlistView;
	
	@Override
	public void forceRefresh() {
		super.forceRefresh();
		// Cancelling first keeps the old subscriptions from staying open when the same codes are
		// requested again.
		removeRequest();
		sendRequest(false);
	}
	
	public void initCodes() {
		futureCodes.clear();
		ahftCodes.clear();
		codes.clear();
		needInitNight = true;
		nightMap.clear();
		rawCodes.clear();
		rawCodes.addAll(FutureUtils.futureWatchlist);
		for(int i = 0; i < rawCodes.size(); i++){
			// each entry is a code followed by a one-character month index
			String code = rawCodes.get(i);
			// If getCharToInt gives 1 for the last character, idx is 0 and the first listed month
			// is used; an index outside the month list adds no code.
			String underlyDocde = code.substring(0, code.length() - 1);
			int idx = FutureUtils.getCharToInt(code.charAt(code.length() - 1)) - 1;
			String ahftcode = MarketDataCache.getAHFTCode(underlyDocde);
			if (!TextUtils.isEmpty(ahftcode)) {
				List<String> months = FutureUtils.getFutureMonth(ahftcode);
				if (months != null && months.size() > idx && idx >= 0) {
					ahftCodes.add(ahftcode + "." + months.get(idx));
				}
			}else {
				// A null is added when there is no after-hours mapping; structs for such entries
				// get no short code.
				ahftCodes.add(null);
			}
			List<String> months = FutureUtils.getFutureMonth(underlyDocde);
			if(months != null && months.size() > idx && idx >=0){
				futureCodes.add(underlyDocde + "." + months.get(idx));
			}
		}
		// Day-session codes come first and night codes after them, so both share one quoteMap and
		// one request list.
		codes.addAll(futureCodes);
		codes.addAll(ahftCodes);
		quoteMap.clear();
		underlyMap = new HashMap<>();
		for (int i = 0; i < codes.size(); i++) {
            String code = codes.get(i);
            FutureDataStruct quoteStruct = new FutureDataStruct(!FutureUtils.isNightCode(code),code);
			String underlyCode = FutureUtils.getFutureUnderlyWMth(code);
			quoteStruct.setUnderlyCode(underlyCode);
			if(!TextUtils.isEmpty(code)){
				// The short code is the part before the first dot; for night codes it is mapped
				// back to the day key with getAHFTKeyByValue.
				String shortCode = code.substring(0,code.indexOf("."));
				if (FutureUtils.isNightCode(code)) {
					shortCode = MarketDataCache.getAHFTKeyByValue(shortCode);
				}
				quoteStruct.setShortCode(shortCode);
			}
            quoteMap.put(code, quoteStruct);
			List<FutureDataStruct> underlyQuoteStrucList = underlyMap
					.get(underlyCode);
			if(underlyQuoteStrucList!=null){
				underlyQuoteStrucList.add(quoteStruct);
			}else {
				List<FutureDataStruct> underlyQuoteStrucList2 = new ArrayList<>();
				underlyQuoteStrucList2.add(quoteStruct);
				// Structs with an empty underlying still go into quoteMap, but they are left out
				// of underlyMap and get no underlying updates.
				if(!TextUtils.isEmpty(underlyCode)){
					underlyMap.put(underlyCode, underlyQuoteStrucList2);
				}
			}
		}
		// View changes are posted to mHandler so they run on the handler's thread, after the lists
		// are built.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {

				if(rawCodes == null || rawCodes.size () == 0){
					noWatchlistView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}else {
					noWatchlistView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}

				if (codes.size() == 0) {
					setLoadingVisibility(false);
				}
				if (futureCodes != null
						&& futureCodes.size() > 0) {

					// The row is selected only when the first day contract has month index 1 or
					// less; otherwise nothing is selected.
					if (quoteMap.get(futureCodes.get(0))
							.getMonthIndex() > 1) {
						adapter.setSelectedPosition(-1);
					} else {

						adapter.setSelectedPosition(0);
					}

				}
				adapter.setList(futureCodes,
						ahftCodes);
			}
		});
	}
	
	@Override
	public void initViews(Context context) {
		super.initViews(context);
		noWatchlistView = (TransTextView) rootView.findViewById(R.id.no_watchlist);
		initViewPager(context);
	}

	@Override
	public boolean isAllStreaming() {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.com_talrotia_future_watchlist_bmp, container, false);

		code108 = new String[]{"37","39","41","43"};
		initViews(inflater.getContext());
		return createView(rootView);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		chartViews.clear();
		tCodeChart.clear();
		tCodeChart.clear();
	}
	@Override
	public void onResume() {
		CommonUtils.disableOrientationEventListener();
		// The flag is cleared before initCodes is called, so a later resume does not rebuild the
		// lists again.
		if (initPending) {
			initPending = false;
			initCodes();
		}
		super.onResume();
		StockViewHelper.setGAscreen("Futures_Watchlist");
	}
	
	@Override
	public void removeRequest() {
		super.removeRequest();
		// These removals match the subscriptions made by sendRequestForFuture,
		// sendRequestForUnderly and sendRequest.
		QuoteRequests.removeFutureWatchlist(codes);
		QuoteRequests.removeFutureWatchlistUnderly(new ArrayList<>(underlyMap.keySet()));
		QuoteRequests.removeMarketState("HSI");
		if (tCodeChart != null)
			tCodeChart.removeTcpRequest();
		if (nonTCodeChart != null)
			nonTCodeChart.removeTcpRequest();
	}
	@Override
	public void sendChartData(FutureDataStruct struct) {
		if (struct != null)
			underlyCode = FutureUtils.getFutureUnderlyWMth(struct.getCode());
		super.sendChartData(struct);
	}
	@Override
	public void sendRequest(boolean isManual) {
		super.sendRequest(isManual);

		// Only automatic loads set firstLoad and subscribe to the HSI market state; manual
		// refreshes skip both.
		if (!isManual) {

			firstLoad = true;
			QuoteRequests.requestMarketState("HSI");
		}
	}

	@Override
	public void sendRequestForFuture() {
		super.sendRequestForFuture();
		QuoteRequests.requestFutureWatchlist(codes);
	}

	@Override
	public void sendRequestForUnderly() {
		super.sendRequestForUnderly();
		QuoteRequests.requestFutureWatchlistUnderly(new ArrayList<>(underlyMap.keySet()));
	}
	
	@Override
	public boolean setUnderlyData(QuoteStruct struct) {
		// Updates only underlyings listed in underlyMap: field "34" becomes the index nominal
		// price and field "49" becomes the index close on each grouped struct.
		if (!TextUtils.isEmpty(struct.getCode()) && underlyMap != null
				&& underlyMap.containsKey(struct.getCode())) {
			Map<String, Object> map = struct.getFieldValueMap();
			List<FutureDataStruct> structs = underlyMap
					.get(struct.getCode());
			if(map.containsKey("34")){
				Double localPrice = (Double) map.get("34");
				if (codes != null) {
					for (int i = 0; i < structs.size(); i++) {
						FutureDataStruct quoteStuct = structs.get(i);
						if(quoteStuct != null) {
							quoteStuct.setIndexNominal(localPrice);
							isNeedRefresh = true;
						}
					}
				}
			}
			if (map.containsKey("49")) {
				Double yesterdayClPb = (Double) map.get("49");
				for (int i = 0; i < structs.size(); i++) {
					FutureDataStruct quoteStuct = structs.get(i);
					if(quoteStuct != null) {
						quoteStuct.setIndexClose(yesterdayClPb);
						isNeedRefresh = true;
					}
				}
			}
		}
		// isNeedRefresh is a field and is not reset here, so it may still be true from an earlier
		// update.
		return isNeedRefresh;
	}
	@Override
	public void structList() {
		super.structList();
		// The codes are rebuilt after the base class sets up the list; the adapter is then told to
		// show names from FutureUtils.getNamesMap.
		initCodes();
		((FutureListAdapter) adapter).setShowName(true,FutureUtils.getNamesMap());

	}
	
}
