/*
 * Shows the listed IPOs with quote fields that update live. sendRequest fetches the listing,
 * refreshes ListedIpoCache and calls loadListed, which rebuilds ipoList and resultMap from the
 * "listed" array, replaces codes and requests quotes for them through QuoteRequests. Incoming
 * QuoteStruct objects go to handleQuoteStruct, which patches matching rows through updateQuote and
 * sets isNeedRefresh, and handleUI then hands the list to the adapter. forceRefresh removes the
 * current requests before fetching again.
 */
package ipo;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ipo.ListedIpoCache;
import app.quote.DataRequests;
import app.quote.QuoteRequests;
import app.quote.model.QuoteData;

import calendar.ipo.IpoListedAdapter;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.QuoteRefreshFragment;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpoListedQuoteFragment extends QuoteRefreshFragment {
    /**
     * Rows in response order; each QuoteData is also stored in resultMap under its code, so a
     * change through either one alters the same row.
     */
    private final ArrayList<QuoteData> ipoList = new ArrayList<>();
    private MyListViewItemNoMove listView;
    private IpoListedAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater.inflate(R.layout.com_talrotia_calendar_ipo_main, container, false));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();

        // content
        listView = view.findViewById(R.id.list);
        initPullToRefresh(view);

        // The list is linked to the swipe layout only when that layout allows pulling.
        if (swipe.getPullable()) {
            listView.setSwipe(swipe);
        }

        adapter = new IpoListedAdapter(context, ipoList, (code) -> {
            if (!TextUtils.isEmpty(code)) {
                // A tap passes the whole current codes list along with the tapped code, after
                // parsing it to an int and back.
                QuoteUtils.InitQuoteData(codes, "" + StringUtil.parseToInt(code));
                StockViewHelper.startCommonAct(1);
            }
        });

        listView.setAdapter(adapter);
    }

    @Override
    public void forceRefresh() {
        super.forceRefresh();
        // Old quote requests are removed before the new fetch; loadListed requests the new code
        // set.
        removeRequest();
        sendRequest(false);
    }

    @Override
    public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> cachedDateMap) {
        String code = quoteStruct.getCode();
        Map<String, Object> fieldValueMap = quoteStruct.getFieldValueMap();

        // Structs with a null or empty code, or a code not in codes, are ignored; the loop checks
        // every row, so rows with the same code are all updated.
        if (code != null && !"".equals(code) && codes.contains(code)) {
            for (int i = 0; i < ipoList.size(); i++){
                if (code.equals(ipoList.get(i).getCode())) {
                    updateQuote(ipoList.get(i), fieldValueMap);
                    isNeedRefresh = true;
                }
            }
        }
    }

    /**
     * @param it    ipoList item
     * @param fields quoteStruct field map
     */
    private void updateQuote(QuoteData it, Map<String, Object> fields) {
        // Field 34 becomes the nominal price with three decimals, and the change against the list
        // price is (price − listprice) / listprice × 100; with list 10 and price 12.5 that is 25,
        // rounded to two places before "%" is appended. An empty price or a list price that parses
        // to 0 gives an empty change.
        if (fields.containsKey("34")) {
            String price = StringUtil.formatStockNominal(fields.get("34"), 3);
            it.setNominal(price);
            double listPriceDouble = StringUtil.parseDouble(it.getListprice(), 0.0);
            double priceDouble = StringUtil.parseDouble(price, 0.0);

            if (!price.isEmpty() && listPriceDouble != 0) {
                it.setUpdown(StringUtil.formatRoundNumber((priceDouble - listPriceDouble) / listPriceDouble * 100, 2, true) + "%");
            } else {
                it.setUpdown("");
            }
        }

        // Field 36 is formatted by formatChgPer into preChg; a field absent from the struct keeps
        // the row's earlier value.
        if (fields.containsKey("36")) {
            String value = StringUtil.formatChgPer(fields.get("36"), 2, true, false);
            it.setPreChg(value);
        }
    }

    @Override
    public void handleUI(HashMap<String, Object> hm) {
        // The whole list is passed again, so every patched row is redrawn.
        adapter.setList(ipoList);
    }

    @Override
    public void removeRequest() {
        // Every code currently in codes has its quote request removed before the base cleanup
        // runs.
        QuoteRequests.removeMarketIPO(codes);
        super.removeRequest();
    }

    @Override
    public void sendRequest(boolean toCache) {
        DataRequests.requestMarketIPOListed(response -> {
            ListedIpoCache.refreshCacheFromResponse(response);
            loadListed(response);
        }, new CommonUtils.FragmentErrorListener());
    }

    private void loadListed(String response) {
        List<String> newCodes = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // If "listed" is missing, the exception is thrown before anything is cleared, newCodes
            // stays empty, and codes is then emptied below.
            JSONArray jsonArray = jsonObject.getJSONArray("listed");
            fieldList.clear();
            ipoList.clear();
            resultMap.clear();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject listedObj = jsonArray.getJSONObject(i);
                // Codes are normalised through an int, and one that parses to 0 is skipped.
                String code = String.valueOf(StringUtil.parseToInt(listedObj.getString("code"), 0));

                if (!"0".equals(code)) {
                    newCodes.add(code);

                    QuoteData quoteData = new QuoteData();
                    quoteData.setCode(code);

                    // With the English setting the English name is used, falling back to the
                    // Chinese one when it is empty; any other setting uses the reverse order.
                    if (SettingLibHelper.getLang().equals("eng")) {
                        quoteData.setName(StringUtil.isEmpty(listedObj.optString("nameeng")) ? listedObj.optString("namechi") : listedObj.getString("nameeng"));
                    } else {
                        quoteData.setName(StringUtil.isEmpty(listedObj.optString("namechi")) ? listedObj.optString("nameeng") : listedObj.getString("namechi"));
                    }

                    quoteData.setDate(listedObj.optString("listdate"));
                    quoteData.setListprice(listedObj.optString("listprice"));
                    quoteData.setOpenPrice(listedObj.optString("openlistdate"));
                    quoteData.setSubRate(listedObj.optString("oversubscribtionrate"));
                    quoteData.setLotSuc(listedObj.optString("onelotsuccessrate"));

                    resultMap.put(code, quoteData);
                    ipoList.add(quoteData);
                }
            }
        } catch (JSONException ignored) {
        }
        // Computed while codes still holds the old set; the second returned list is what gets
        // removed after the new set is requested.
        List<String>[] checkCodes = checkCodes(newCodes, codes);

        codes.clear();
        codes.addAll(newCodes);
        QuoteRequests.requestMarketIPO(codes);
        setLoadingVisibility(false);

        // A pull refresh is ended only after the new codes have been requested and the loading
        // view is hidden.
        if (isRefreshing) {
            completeRefresh();
        }

        QuoteRequests.removeMarketIPO(checkCodes[1]);
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Same as the other listing screen: scroll to the top and refetch when not already at the
        // top, otherwise report false.
        if (listView != null && !listView.isTop()) {
            listView.setSelection(0);
            performRequest(false);
            return true;
        }

        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            StockViewHelper.setGAscreen("Calendar_IPO_Listed");
            CommonUtils.hideSideBar();
        }
    }
}
