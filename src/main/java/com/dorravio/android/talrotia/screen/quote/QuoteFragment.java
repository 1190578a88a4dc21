package com.dorravio.android.talrotia.screen.quote;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.bs_data.BsCcogCache;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.QuoteRefreshFragment;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.HashMap;
import java.util.Map;

import app.bottombar.QuoteBottomBar;
import app.futures.cache.MarketDataCache;
import app.quote.QuoteRequests;
import app.quote.broker.BrokerPanel;
import app.quote.detail.QuoteDetailPanel;
import app.quote2.QuoteMainFragment;
import app.url.UrlRequest2;
import tcp.ConnectionManager;

/**
 * The quote page of one HK or SH/SZ stock: name bar, last refresh time, the QuoteDetailPanel with
 * the quote fields, and the bottom bar (trade, share, price alert, watchlist). Hosted by
 * StockQuoteFragment (one page per code) and by QuoteMainFragment (argument "type": true for the
 * HK tab, false for the SH/SZ tab). Polled quotes come through RequestCommand to QuoteTimeListener
 * (fields, and for the panel's A+H row those of the pair's other code) and QuoteDataListener (name
 * bar); a warrant's streamed fields (HK streaming quote type) through _refresh. With HK streaming
 * the BrokerPanel under the fields shows the streamed price levels (ten with level 2) and the
 * broker queue of an HK code.
 */
public class QuoteFragment extends QuoteRefreshFragment {

    /** The name shown in the name bar, read by the bottom bar's share and alert actions. */
    public String stockName = "";

    private String currentCode;
    private boolean levelOne;
    private boolean hkTab = true;

    private QuoteDetailPanel detailPanel;
    private QuoteBottomBar bottomBar;
    private ScrollView scrollView;
    private TextView nameView;
    private TextView codeView;
    private TextView timeView;
    private LinearLayout transContainer;
    private LinearLayout brokerContainer;
    private BrokerPanel brokerPanel;
    private volatile ConnectionManager ccogClient;

    private final QuoteTimeListener quoteListener = new QuoteTimeListener(this);
    private final QuoteDataListener titleListener = new QuoteDataListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            levelOne = bundle.getBoolean("levelone");
            hkTab = bundle.getBoolean("type", true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.com_talrotia_quote_stock_page, container, false);
        scrollView = content.findViewById(R.id.quote_scroll);
        nameView = content.findViewById(R.id.stock_name);
        codeView = content.findViewById(R.id.stock_code);
        timeView = content.findViewById(R.id.update_time);
        transContainer = content.findViewById(R.id.trans_container);
        brokerContainer = content.findViewById(R.id.broker_container);
        detailPanel = new QuoteDetailPanel(getParentFragment() instanceof BaseFragment ? (BaseFragment) getParentFragment() : null, content, mHandler);
        currentCode = null; // a new panel: the next request gives it the code again
        bottomBar = new QuoteBottomBar(this, (LinearLayout) content.findViewById(R.id.bottom_bar), false);
        bottomBar.setOnBottomListener(new TradeCallback(this, bottomBar));
        initPullToRefresh(content);
        return createView(content);
    }

    @Override
    public void onDestroyView() {
        if (detailPanel != null) detailPanel.dismiss();
        if (ccogClient != null) ccogClient.destroy();
        ccogClient = null;
        if (brokerPanel != null) brokerPanel.dismiss();
        if (bottomBar != null) bottomBar.dismissAll();
        super.onDestroyView();
    }

    /** QuoteMainFragment switched to this tab: the code of the tab may have changed. */
    public void onTabChanged() {
        if (hadInitializeLayout) {
            removeRequest();
            performRequest(false);
        }
    }

    /**
     * The host decides the code: the current page of StockQuoteFragment, the HK or SH/SZ tab of
     * QuoteMainFragment, else the app's quote code.
     */
    private String resolveCode() {
        Fragment parent = getParentFragment();
        String code = null;
        if (parent instanceof StockQuoteFragment) {
            code = ((StockQuoteFragment) parent).currentCode;
        } else if (levelOne || parent instanceof QuoteMainFragment) {
            code = QuoteMainFragment.currentCode;
            boolean aShare = code != null && (code.startsWith("SH") || code.startsWith("SZ"));
            if (hkTab && (code == null || aShare || code.startsWith("US"))) {
                code = QuoteMainFragment.defaultHkCode;
            } else if (!hkTab && !aShare) {
                code = "SH.600000";
            }
        }
        if (TextUtils.isEmpty(code)) code = CommonUtils.getQuoteCode();
        return code;
    }

    @Override
    public void sendRequest(boolean isLoadCacheOnly) {
        if (detailPanel == null) return;
        String code = resolveCode();
        if (TextUtils.isEmpty(code)) return;
        if (!code.equals(currentCode)) {
            currentCode = code;
            stockName = "";
            nameView.setText("");
            codeView.setText(code);
            detailPanel.clearAll();
            if (ccogClient != null) ccogClient.destroy();
            ccogClient = null;
            detailPanel.updateCode(code);
            if (BsCcogCache.isCCOG(code)) {
                startCcogFeed(BsCcogCache.getBSCCOGCode(code));
            } else if (detailPanel.isAH() && BsCcogCache.isCCOG(detailPanel.aShareCode)) {
                startCcogFeed(BsCcogCache.getBSCCOGCode(detailPanel.aShareCode));
            }
            bottomBar.updateCode(code);
            transContainer.removeAllViews();
            View trans = detailPanel.getTab_TransView();
            if (trans.getParent() instanceof ViewGroup) ((ViewGroup) trans.getParent()).removeView(trans);
            transContainer.addView(trans);
            brokerContainer.removeAllViews();
            if (streamsBook()) {
                if (brokerPanel == null) brokerPanel = new BrokerPanel();
                brokerPanel.clearAll();
                brokerPanel.updateCode(code);
                View broker = brokerPanel.getTab_BrokerView();
                if (broker.getParent() instanceof ViewGroup) ((ViewGroup) broker.getParent()).removeView(broker);
                brokerContainer.addView(broker);
            }
        }
        int type = getMarketType(this);
        String key = type == 101 && ConfigurationUtils.isHkQuoteTypeDL() || type != 101
                ? RequestCommand.contentDlKey : RequestCommand.contentKey;
        RequestCommand.sendQuoteRequestBmpHandleBySelf(titleListener,
                UrlRequest2.QuoteTitle.INSTANCE.getReplacedDomain(key), code, "", false);
        RequestCommand.sendQuoteRequestBmpHandleBySelf(quoteListener, quoteUrl(type, code, key), code, "", false);
        if (detailPanel.isAH() && !BsCcogCache.isCCOG(detailPanel.aShareCode)) {
            // The A+H row: the quote of the paired code, an A share ("A.600100", delayed as the SH/SZ
            // pages') or, on an SH/SZ page, the H share. A CCOG A share comes from ccogClient.
            String pair = detailPanel.aShareCode;
            RequestCommand.sendQuoteRequestBmpHandleBySelf(quoteListener, pair.startsWith("A.")
                    ? UrlRequest2.QuoteAShare.INSTANCE.getReplacedDomain(RequestCommand.contentDlKey) : quoteUrl(101, pair, key), pair, "", false);
        }
        if (streamsWarrant()) {
            // A warrant's fields then also stream through _refresh until removeRequest.
            QuoteRequests.requestWarrantQuote(code);
        }
        if (streamsBook()) {
            // The last price and its change, the day's high, low, volume and turnover, the price levels and
            // broker queue stream through _refresh until removeRequest.
            QuoteRequests.requestQuotePage(code);
            QuoteRequests.requestQuoteBroker(code);
        }
        detailPanel.getDataForTrans();
    }

    /**
     * A CCOG code's last, change, high, low, prev close, bid, ask, volume and turnover, or the A+H
     * row of a CCOG A share ("1=<last>", "3=<prev close>" lines): from the CCOG feed, registered by
     * its product id ("SH-A:600100") once the feed is connected.
     */
    private void startCcogFeed(final String product) {
        final ConnectionManager client = new ConnectionManager(data -> {
            HashMap<String, String> values = new HashMap<>();
            for (String line : data.split("\n")) {
                if (line.split("=").length == 2) values.put(line.split("=")[0], line.split("=")[1]);
            }
            if (detailPanel != null && ccogClient != null) detailPanel.setReturnDataCCOG(values);
        });
        ccogClient = client;
        new Thread(() -> {
            try {
                while (ccogClient == client && !client.isConnected()) Thread.sleep(200);
                if (ccogClient == client) client.regCode(product);
            } catch (InterruptedException ignored) {
            }
        }).start();
    }

    private static String quoteUrl(int type, String code, String key) {
        if (type != 101) return UrlRequest2.QuoteAShare.INSTANCE.getReplacedDomain(key);
        if (MarketDataCache.getSecType(code) == 1) return UrlRequest2.QuoteWarrant.INSTANCE.getReplacedDomain(key);
        if (MarketDataCache.getSecType(code) == 2) return UrlRequest2.QuoteCbbc.INSTANCE.getReplacedDomain(key);
        if (MarketDataCache.isETF(code)) return UrlRequest2.QuoteEtf.INSTANCE.getReplacedDomain(key);
        return UrlRequest2.QuoteStk.INSTANCE.getReplacedDomain(key);
    }

    private boolean streamsWarrant() {
        return currentCode != null && getMarketType(this) == 101 && ConfigurationUtils.isHkQuoteTypeSs()
                && MarketDataCache.getSecType(currentCode) == 1;
    }

    /** An HK code with HK streaming: the BrokerPanel shows its streamed book. */
    private boolean streamsBook() {
        return currentCode != null && getMarketType(this) == 101 && ConfigurationUtils.isHkQuoteTypeSs();
    }

    @Override
    public void removeRequest() {
        if (streamsWarrant()) {
            QuoteRequests.removeWarrantQuote(currentCode);
        }
        if (streamsBook()) {
            QuoteRequests.removeQuotePage(currentCode);
            QuoteRequests.removeQuoteBroker(currentCode);
        }
    }

    /** Fields of the page's code, formatted by the panel into resultMap. */
    @Override
    public void handleQuoteStruct(QuoteStruct qs, HashMap<String, Object> resultMap) {
        if (detailPanel == null || qs.getCode() == null) return;
        if (detailPanel.isAH() && qs.getCode().equals(detailPanel.aShareCode)) {
            detailPanel.setAShareData(qs.getFieldValueMap(), resultMap);
            if (!resultMap.isEmpty()) isNeedRefresh = true;
            return;
        }
        if (!qs.getCode().equals(currentCode)) return;
        detailPanel.setReturnData(qs.getFieldValueMap(), resultMap);
        if (brokerPanel != null && streamsBook()) {
            // the panel's own keys ("49", "adapter", ...) kept apart from the detail panel's
            HashMap<String, Object> book = new HashMap<>();
            brokerPanel.setReturnData(qs.getFieldValueMap(), book);
            if (!book.isEmpty()) resultMap.put("brokerPanel", book);
        }
        if (!resultMap.isEmpty()) isNeedRefresh = true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleUI(HashMap<String, Object> resultMap) {
        if (detailPanel != null) {
            detailPanel.setValue(resultMap);
            detailPanel.setValueBidAsk(resultMap);
        }
        if (brokerPanel != null && resultMap.get("brokerPanel") instanceof HashMap) {
            brokerPanel.setValue((HashMap<String, Object>) resultMap.get("brokerPanel"));
        }
    }

    /** Name bar fields of the page's code: the name from fields 2, 3 and 4. */
    static void collectTitleFields(QuoteFragment fragment, Map<String, Object> fields, Map<String, String> titleData) {
        if (fields.containsKey("2") || fields.containsKey("3") || fields.containsKey("4")) {
            titleData.put("name", CommonUtils.processCodeName(fields.get("2"), fields.get("3"), fields.get("4")));
        }
    }

    void handleTitleUI(Map<String, String> titleData) {
        if (titleData.containsKey("name")) {
            stockName = titleData.get("name");
            nameView.setText(stockName);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        // 205/206: the alert map was reloaded by the host; the bottom bar shows the alert state.
        if ((msg.what == 205 || msg.what == 206) && bottomBar != null && currentCode != null) {
            bottomBar.updateCode(currentCode);
        }
    }

    /** 101 HK, 102 SH, 103 SZ (the bottom bar's code types). */
    static int getMarketType(QuoteFragment fragment) {
        String code = fragment.currentCode;
        if (code != null && code.startsWith("SH")) return 102;
        if (code != null && code.startsWith("SZ")) return 103;
        return 101;
    }

    static String getCurrentCode(QuoteFragment fragment) {
        return fragment.currentCode;
    }

    static TextView getTimeView(QuoteFragment fragment) {
        return fragment.timeView;
    }

    static ScrollView getScrollView(QuoteFragment fragment) {
        return fragment.scrollView;
    }

    static QuoteDetailPanel getQuoteStruct(QuoteFragment fragment) {
        return fragment.detailPanel;
    }
}
