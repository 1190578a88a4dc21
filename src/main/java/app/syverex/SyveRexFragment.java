package app.syverex;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.mq.basefragments.QuoteListFragment;
import com.talrotia.library.storage.struct.QuoteStruct;

import app.futures.cache.MarketDataCache;
import app.marketlist.MarketListAdapter;
import app.quote.DataRequests;
import app.quote2.QuoteData;
import sort.Sorter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Paired-listing list polled over HTTP: "AH" (H shares and their A shares), "ADR" (HK stocks with
 * an ADR), "DTDC" and "DCM" (HK counters and their linked RMB counters). The HK codes come from
 * the static caches, sorted by code; each row's own quote and its linked quote are asked from the
 * market page of the type, and MarketListAdapter draws the pairs. The type comes from the "type"
 * argument.
 */
public class SyveRexFragment extends QuoteListFragment {
    protected String marketType = "AH";
    protected MarketListAdapter listAdapter;
    /** The HK codes, one row each, in display order. */
    protected final List<String> rowCodes = new ArrayList<>();

    public static SyveRexFragment newInstance(String marketType) {
        return withType(new SyveRexFragment(), marketType);
    }

    protected static <T extends SyveRexFragment> T withType(T fragment, String marketType) {
        Bundle bundle = new Bundle();
        bundle.putString("type", marketType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.getString("type") != null) {
            marketType = args.getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.com_talrotia_market_syverex_main, container, false);
        listView = v.findViewById(R.id.list);
        listAdapter = new MarketListAdapter(inflater.getContext(), marketType);
        listView.setAdapter(listAdapter);
        listView.setOnScrollListener(this);
        return createView(v);
    }

    /**
     * Rebuilds rows and request codes from the caches: every HK code of the type, then the linked
     * code of each (the A share for AH and DCM, the RMB counter for DTDC and DCM). ADR rows carry
     * the ADR fields on the HK quote itself.
     */
    @Override
    public void structList() {
        rowCodes.clear();
        List<String> linked = new ArrayList<>();
        switch (marketType) {
            case "AH":
                addKeys(MarketDataCache.getAhIterator());
                break;
            case "ADR":
                for (String code : MarketDataCache.getAdrList()) {
                    if (!TextUtils.isEmpty(code) && !rowCodes.contains(code.trim())) {
                        rowCodes.add(code.trim());
                    }
                }
                break;
            case "DTDC":
                addKeys(MarketDataCache.getDtdcIterator());
                break;
            case "DCM":
                addKeys(MarketDataCache.getDcmIterator());
                break;
        }
        Sorter.getInstance().sortList(rowCodes, "A");
        for (String hk : rowCodes) {
            if ("AH".equals(marketType) || "DCM".equals(marketType)) {
                addLink(linked, MarketDataCache.getAHCode(hk));
            }
            if ("DTDC".equals(marketType)) {
                addLink(linked, MarketDataCache.getDTDCCode(hk));
            }
            if ("DCM".equals(marketType)) {
                addLink(linked, MarketDataCache.getDCMCode(hk));
            }
        }
        codes.clear();
        codes.addAll(rowCodes);
        codes.addAll(linked);
        for (String code : codes) {
            if (!resultMap.containsKey(code)) {
                resultMap.put(code, new QuoteData(code));
            }
        }
    }

    private void addKeys(Iterator<Map.Entry<String, String>> iterator) {
        while (iterator.hasNext()) {
            String hk = iterator.next().getKey().trim();
            if (!TextUtils.isEmpty(hk) && !rowCodes.contains(hk)) {
                rowCodes.add(hk);
            }
        }
    }

    private static void addLink(List<String> linked, String code) {
        if (!TextUtils.isEmpty(code) && !linked.contains(code)) {
            linked.add(code);
        }
    }

    /** Shows the rows at once (codes only), then asks for their quotes. */
    @Override
    public void sendRequest(boolean isRefresh) {
        structList();
        showRows();
        if (codes.isEmpty()) {
            setLoadingVisibility(false);
            return;
        }
        requestQuotes(QuoteUtils.convertToString(codes));
    }

    /** The market page of the type answers with the pair's quotes and the premium. */
    protected void requestQuotes(String codeList) {
        switch (marketType) {
            case "ADR":
                DataRequests.requestMktAdr(normalCallBack, codeList);
                break;
            case "DTDC":
            case "DCM":
                DataRequests.requestMktDtdc(normalCallBack, codeList);
                break;
            default:
                DataRequests.requestMktAH(normalCallBack, codeList);
                break;
        }
    }

    @Override
    public void handleQuoteStruct(QuoteStruct qs, HashMap<String, Object> changed) {
        String code = qs.getCode();
        if (TextUtils.isEmpty(code) || !codes.contains(code)) {
            return;
        }
        QuoteData data = (QuoteData) resultMap.get(code);
        if (data != null) {
            setReturnData(code, data, qs.getFieldValueMap());
            changed.put(code, data);
            isNeedRefresh = true;
        }
    }

    @Override
    public void handleUI(HashMap<String, Object> changed) {
        setLoadingVisibility(false);
        showRows();
    }

    protected void showRows() {
        if (listAdapter == null) {
            return;
        }
        List<QuoteData> rows = new ArrayList<>();
        for (String hk : rowCodes) {
            QuoteData data = (QuoteData) resultMap.get(hk);
            rows.add(data != null ? data : new QuoteData(hk));
        }
        listAdapter.setData(resultMap);
        listAdapter.setList(rows);
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        if (msg.what == 2 && listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only fields present in the update overwrite the quote, so partial updates keep earlier
     * values. 107 is the premium, 90 and 91 the ADR price and its change.
     */
    @Override
    public void setReturnData(String code, QuoteData data, Map<String, Object> fields) {
        if (fields.containsKey("2") || fields.containsKey("3") || fields.containsKey("4")) {
            data.setName(CommonUtils.processCodeName(fields.get("2"), fields.get("3"), fields.get("4")));
        }
        if (fields.containsKey("49")) {
            data.setPrvClose(StringUtil.formatStockNominal(fields.get("49"), 3));
        }
        if (fields.containsKey("34")) {
            data.setNominal(StringUtil.formatStockNominal(fields.get("34"), 3));
        }
        if (fields.containsKey("40")) {
            data.setChg(StringUtil.formateChg(fields.get("40"), 3, true));
        }
        if (fields.containsKey("36")) {
            data.setChgPercent(StringUtil.formatChgPer(fields.get("36"), 2, true));
        }
        if (fields.containsKey("107")) {
            Object raw = fields.get("107");
            if (raw == null) {
                data.setS_Premium("");
            } else if (StringUtil.parseDouble(raw.toString()) > 0.0) {
                data.setS_Premium("+" + StringUtil.formatRoundNumber(raw, 3) + "%");
            } else {
                data.setS_Premium(StringUtil.formatRoundNumber(raw, 3) + "%");
            }
        }
        if (fields.containsKey("91")) {
            data.setAdrChgPercent(fields.get("91") == null ? "" : StringUtil.formatRoundNumber(fields.get("91"), 3, true) + "%");
        }
        if (fields.containsKey("90")) {
            data.setAdrPrvClose(fields.get("90") != null ? StringUtil.formatRoundNumber(fields.get("90"), 3) : "");
        }
    }
}
