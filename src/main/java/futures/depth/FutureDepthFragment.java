/*
 * Futures depth screen for the future chosen in a spinner, together with its underlying index.
 * structList reads the depth index list from MarketDataCache and keeps only entries whose position
 * ends in "0". From those it builds the spinner names, the future codes and a map from each future
 * to its underlying, then posts setupSpinner to mHandler. Selecting an item removes the old
 * subscriptions, rebuilds codes (codes derived from the future first, then those derived from its
 * AHFT code) and makes one FutureDataStruct per code in quoteMap. setUnderlyData copies index
 * nominal and close from the underlying quote into every struct.
 */
package futures.depth;

import app.future.BaseFutureFragment;
import app.future.FutureDataStruct;
import app.future.FutureUtils;
import app.futures.cache.MarketDataCache;
import app.futures.cache.SecurityInfo;
import app.quote.QuoteRequests;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Fragment for Futures Depth
 *
 */
public class FutureDepthFragment extends BaseFutureFragment {

	/**
	 * Static, so the chosen spinner position outlives the view and fragment, and setupSpinner
	 * restores it.
	 */
	private static int selectedIndex = 0;
	/**
	 * Filled in the same order as futureCodes2, so spinner position i names futureCodes2.get(i).
	 */
	private String[] futureNames;
	private Map<String, String> underlyMap;
	private final List<String> futureCodes2 = new ArrayList<String>();
	private CustomSpinner futureSpinner;

     /**
      * Latest values of the underlying's fields "34" and "49", copied into each FutureDataStruct.
      */
     public Double indexNominal;
	public Double indexClose;

	/* (non-Javadoc)
	 * @see app.future.BaseFutureFragment#forceRefresh()
	 */
	@Override
	public void forceRefresh() {
		super.forceRefresh();
		// Subscriptions are removed before they are sent again, and the future and underlying
		// depth requests use the codes and underlyCode of the current selection.
		removeRequest();
		sendRequest(false);
		sendRequestForFuture();
		sendRequestForUnderly();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.com_talrotia_future_depth, container, false);
		code108 = new String[]{"37", "41", "43"};
		initViews(inflater.getContext());
		return createView(rootView);
	}

	/* (non-Javadoc)
	 * @see app.future.BaseFutureFragment#onDestroyView()
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		futureCodes2.clear();
		if(null != futureSpinner){
			futureSpinner.setOnItemClickListener(null);
		}
		codes.clear();
		chartViewList.clear();
		listView.setOnItemClickListener(null);
		futureCodes.clear();
		underlyCodes.clear();
		codes.clear();
		quoteMap.clear();
		adapter.notifyDataSetChanged();
		if(null != dayChart) dayChart.clear();
		if(null != chartPanel) chartPanel.clear();
	}

	/* (non-Javadoc)
	 * @see app.future.BaseFutureFragment#removeRequest()
	 */
	@Override
	public void removeRequest() {
		super.removeRequest();
		// Pairs with requestMarketState("HSI") in sendRequest.
		QuoteRequests.removeMarketState("HSI");
		clearFutureDepth();
	}

	/* (non-Javadoc)
	 * @see app.future.BaseFutureFragment#sendRequest(boolean)
	 */
	@Override
	public void sendRequest(boolean tabChange) {
		super.sendRequest(tabChange);
		firstLoad = true;
		QuoteRequests.requestMarketState("HSI");
	}

	/* (non-Javadoc)
	 * @see app.future.BaseFutureFragment#setUnderlyData(com.talrotia.library.storage.struct.QuoteStruct)
	 */
	@Override
	public boolean setUnderlyData(QuoteStruct quoteStruct) {
		boolean isContainField = false;
		// Only quotes for the current underlyCode count; when it is null, equals returns false and
		// nothing is flagged.
		if(quoteStruct.getCode().equals(underlyCode)){

			Map<String, Object> map = quoteStruct.getFieldValueMap();
			// Example: a quote with "34"=25000.0 while codes holds three codes that all have
			// structs sets indexNominal on all three and returns true.
			if(map.containsKey("34")){
				indexNominal = (Double) map.get("34");
				if(codes != null){
					for (int i = 0; i < codes.size(); i ++){
						FutureDataStruct futureDataStruct = quoteMap.get(codes.get(i));
						if(futureDataStruct != null){
							futureDataStruct.setIndexNominal(indexNominal);
							isContainField = true;
						}
					}
				}
			}
			if(map.containsKey("49")){
				indexClose = (Double) map.get("49");
				for (int i = 0; i < codes.size(); i ++){
					FutureDataStruct futureDataStruct = quoteMap.get(codes.get(i));
					if(futureDataStruct != null){
						futureDataStruct.setIndexClose(indexClose);
						isContainField = true;
					}
				}
			}
			// Fields "36" and "40" are not stored here, but they still mark the screen for
			// refresh.
			if(map.containsKey("36")||map.containsKey("40")){
				isContainField = true;
			}
		}
		// Only sets isNeedRefresh and never clears it; clearing is left to whoever consumes it.
		if(isContainField)	isNeedRefresh = true;
		return isContainField;
	}

	/* (non-Javadoc)
	 * @see app.future.BaseFutureFragment#structList()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void structList() {
		super.structList();
		List<SecurityInfo> futuresList = MarketDataCache.getFutureDepthIndexList();
		// A null list leaves names and maps unchanged, so the spinner is never set up.
		if(null == futuresList)	return;
		underlyMap =  new HashMap<String, String>();
		List<SecurityInfo> list = new ArrayList<SecurityInfo>();
		for (SecurityInfo securityInfo :futuresList){
			if (null == securityInfo){
				continue;
			}
			// Keeps only positions ending in "0": "10" stays, "11" is skipped.
			if (!securityInfo.getPosition().endsWith("0")) {
				continue;
			}
			list.add(securityInfo);
		}
		// Index i of futureNames matches index i of futureCodes2 only when futureCodes2 was empty
		// at the start, as onDestroyView leaves it.
		futureNames = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			SecurityInfo data = list.get(i);
			String futCode = data.getCode();
			futureCodes2.add(futCode);
			//future spinner item names
			futureNames[i] = list.get(i).getName();
			String futUnderlyWOMth = FutureUtils.getFutureUnderlyWOMth(futCode);
			// Futures with no derived underlying are left out of underlyMap, so selecting one
			// gives a null underlyCode.
			if(!TextUtils.isEmpty(futUnderlyWOMth)){
				underlyMap.put(futCode, futUnderlyWOMth);
			}
		}

		// Posted through mHandler so the spinner is built on the handler's thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				setupSpinner();
			}
		});
	}


	/**
	 * on onItemSelectedListener for Spinner
	 * @param position	the position of onItemSelectedListener
	 * @param init	true during spinner setup, where no code request is sent
	 */
	private void selectPosition(int position, boolean init) {
		// Must run before loadFutureCodes, because it removes requests using the old codes and
		// underlyCode.
		clearFutureDepth();
		selectedIndex = position;
		loadFutureCodes(position);
		adapter.setSelectedPosition(0);
		// During setup no code request is sent here.
		if(!init){
			sendRequestForCodes();
		}
	}

	/**
	 * load the necessary future codes by selected position
	 * @param position the position of selection.
	 */
	private void loadFutureCodes(int position) {
		// An out-of-range position gives a null code, a null underlyCode and an empty code list.
		String code = (position >= 0 && futureCodes2.size() > position) ? futureCodes2.get(position) : null;
		underlyCode = underlyMap.get(code);

		codes.clear();
		underlyCodes.clear();
		futureCodes.clear();
		nightMap.clear();
		needsNightInit = true;

		if(futureCodes2 != null && position >=0 && futureCodes2.size() > position){
			String futureCode = futureCodes2.get(position);
			StockViewHelper.setGAscreen("Futures_PriceDepth_F" + futureCode);
			String ahftCode = MarketDataCache.getAHFTCode(futureCode);
			if (!TextUtils.isEmpty(ahftCode)) {
				FutureUtils.getFutureCodes(futureCodes, ahftCode);
			}
			// codes lists the codes derived from the future first, followed by those derived from
			// its AHFT code.
			FutureUtils.getFutureCodes(underlyCodes, futureCode);
			codes.addAll(underlyCodes);
			codes.addAll(futureCodes);
		}
		// Runs even when the position is invalid, so quoteMap is cleared in that case too.
		buildDepthItems(codes, code);
	}

	/**
	 * setup Spinner to selection
	 */
	private void setupSpinner() {
		if(futureNames == null)
			return;
		futureSpinner = rootView.findViewById(R.id.future_spinner);
		futureSpinner.setPopupWidth(CommonUtils.screenWidth);
		futureSpinner.setIconVisibility(false);
		futureSpinner.setAdapter(new CustomSpinner.StringSpinnerAdapter(futureNames));
		futureSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
			@Override
			public void onItemClick(int position) {
				selectPosition(position, false);
				listView.setSelection(0);
			}
		});
		// Restores the static index; if the list has shrunk below it, loadFutureCodes yields no
		// codes.
		futureSpinner.setSelection(selectedIndex);
		selectPosition(selectedIndex, true);
	}

	/**
	 * remove the future depth, underly and chart requests.
	 */
	private void clearFutureDepth(){
		QuoteRequests.removeFutureDepth(codes);
		QuoteRequests.removeFutureDepthUnderly(underlyCode);
		if(null != dayChart) dayChart.removeTcpRequest();
		if(null != chartPanel) chartPanel.removeTcpRequest();
	}

	/**
	 * build FutureDepth items by underly code and selected spinner item code
	 * @param itemCodes	the list of underly codes and current spinner selected code.
	 * @param selectedCode the selected spinner item code
	 */
	private void buildDepthItems(List<String> itemCodes, String selectedCode){
		quoteMap.clear();
		for (String code : itemCodes) {
			// The first argument is true for codes that FutureUtils does not treat as night codes.
			FutureDataStruct futureDataStruct = new FutureDataStruct(!FutureUtils.isNightCode(code), code);
			futureDataStruct.setUnderlyCode(underlyCode);
			futureDataStruct.setShortCode(selectedCode);
			quoteMap.put(code, futureDataStruct);
		}
	}


	/* (non-Javadoc)
	 * @see app.future.BaseFutureFragment#sendRequestForFuture()
	 */
	@Override
	public void sendRequestForFuture() {
		super.sendRequestForFuture();
		QuoteRequests.requestFutureDepth(codes);
	}

	/* (non-Javadoc)
	 * @see app.future.BaseFutureFragment#sendRequestForUnderly()
	 */
	@Override
	public void sendRequestForUnderly() {
		super.sendRequestForUnderly();
		QuoteRequests.requestFutureDepthUnderly(underlyCode);
	}

}
