/*
 * Shows one US stock's quote page. sendRequest picks the code from the parent fragment. When the
 * code differs from the one shown, it clears every view and the panel, then asks for the quote and
 * for the US market status. Quote replies go through handleQuoteStruct, which drops other codes
 * and works out the name, and then handleUI paints them. The status callback may ask for the
 * pre/post-market quote into usDataMap. onCreateView must run before sendRequest, which returns
 * while detailPanel is null.
 */
package app.quote2;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.dorravio.android.talrotia.screen.quote.StockQuoteFragment;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.QuoteRefreshFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.HashMap;
import java.util.Map;

import app.bottombar.QuoteBottomBar;
import app.quote.DataRequests;
import app.quote.detail.QuoteDetailPanel;

/**
 * The quote page of one US stock (the US tab of QuoteMainFragment, and StockQuoteFragment's page
 * for codes that are neither HK nor SH/SZ). The same QuoteDetailPanel as the HK page shows the
 * fields; the US trade status (field 302) decides whether the pre/post-market quote is asked too.
 * QuoteListCallback delivers the quote, QuoteDataCallback the pre/post-market one.
 */
public class QuoteTradeFragment extends QuoteRefreshFragment {

    /**
     * Used only under QuoteMainFragment, when its current code is null or does not start with
     * "US".
     */
    private static final String DEFAULT_US_CODE = "US.AAPL";

    /** The name shown in the name bar, read by the bottom bar. */
    public String stockName = "";

    QuoteDetailPanel detailPanel;
    private QuoteBottomBar bottomBar;
    private TextView nameView;
    private TextView codeView;
    private TextView timeView;
    private LinearLayout transContainer;

    /**
     * Null until the first sendRequest, and set back to null by onCreateView; sendRequest compares
     * against it to decide whether to reset.
     */
    private String stockCode;
    private String timeText;
    @QuoteUtils.USMarketStatus
    private String usValueMode = QuoteUtils.USMarketStatus.EMPTY;
    /**
     * Shared with each QuoteDataCallback and cleared on a code change, so pre/post data of the old
     * code is not kept.
     */
    private final HashMap<String, Object> usDataMap = new HashMap<>();

    /** Field 302 of code "US": the US market status. */
    private final RefreshContentLibFragment.RefreshCallback statusCallback = new RefreshContentLibFragment.RefreshCallback() {
        @Override
        public void errorResponse() {
        }

        @Override
        public void handleTime(String[] time) {
        }

        @Override
        public void handleQuoteData(QuoteQueue queue) {
            // Only an entry with code "US" and a field 302 counts; a status other than PRE or POST
            // (compared ignoring case) is stored, but nothing more is requested.
            for (QuoteStruct qs : queue.getQueue()) {
                Object status = qs.getFieldValueMap().get("302");
                if ("US".equals(qs.getCode()) && status != null) {
                    usValueMode = status.toString();
                    if (QuoteUtils.USMarketStatus.PRE.equalsIgnoreCase(usValueMode)) {
                        DataRequests.requestQuoteUsStockPreMarket(new QuoteDataCallback(QuoteTradeFragment.this, usDataMap), stockCode);
                    } else if (QuoteUtils.USMarketStatus.POST.equalsIgnoreCase(usValueMode)) {
                        DataRequests.requestQuoteUsStockPostMarket(new QuoteDataCallback(QuoteTradeFragment.this, usDataMap), stockCode);
                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.com_talrotia_quote_stock_page, container, false);
        nameView = content.findViewById(R.id.stock_name);
        codeView = content.findViewById(R.id.stock_code);
        timeView = content.findViewById(R.id.update_time);
        transContainer = content.findViewById(R.id.trans_container);
        Fragment parent = getParentFragment();
        // The panel gets the parent only when it is a BaseFragment, otherwise null.
        detailPanel = new QuoteDetailPanel(parent instanceof BaseFragment ? (BaseFragment) parent : null, content, mHandler);
        stockCode = null; // a new panel: the next request gives it the code again
        bottomBar = new QuoteBottomBar(this, content.findViewById(R.id.bottom_bar), false);
        bottomBar.setOnBottomListener(new TradeCallback(this, bottomBar));
        initPullToRefresh(content);
        return createView(content);
    }

    @Override
    public void onDestroyView() {
        if (detailPanel != null) detailPanel.dismiss();
        if (bottomBar != null) bottomBar.dismissAll();
        super.onDestroyView();
    }

    /** QuoteMainFragment switched to this tab: the US code may have changed. */
    public void onTabChanged() {
        // Before the layout exists there is nothing to refresh; the old request is removed first
        // so that the new code replaces it.
        if (hadInitializeLayout) {
            removeRequest();
            performRequest(false);
        }
    }

    /**
     * Example: under QuoteMainFragment with currentCode "HK.00700", the result is "US.AAPL". Under
     * StockQuoteFragment the code is used as is. Any other parent, or an empty code, falls back to
     * CommonUtils.getQuoteCode.
     */
    private String resolveCode() {
        Fragment parent = getParentFragment();
        String code = null;
        if (parent instanceof StockQuoteFragment) {
            code = ((StockQuoteFragment) parent).currentCode;
        } else if (parent instanceof QuoteMainFragment) {
            code = QuoteMainFragment.currentCode;
            if (code == null || !code.startsWith("US")) code = DEFAULT_US_CODE;
        }
        if (TextUtils.isEmpty(code)) code = CommonUtils.getQuoteCode();
        return code;
    }

    @Override
    public void sendRequest(boolean isLoadCacheOnly) {
        if (detailPanel == null) return;
        String code = resolveCode();
        if (TextUtils.isEmpty(code)) return;
        // A refresh with the same code skips the reset and keeps the name and panel data; only a
        // new code wipes them.
        if (!code.equals(stockCode)) {
            stockCode = code;
            stockName = "";
            usDataMap.clear();
            nameView.setText("");
            codeView.setText(code);
            detailPanel.clearAll();
            detailPanel.clearPrePostData();
            detailPanel.updateCode(code);
            bottomBar.updateCode(code);
            transContainer.removeAllViews();
            View trans = detailPanel.getTab_TransView();
            // A View can have only one parent, so the transaction view is detached from wherever
            // it sits before it is added here.
            if (trans.getParent() instanceof ViewGroup) ((ViewGroup) trans.getParent()).removeView(trans);
            transContainer.addView(trans);
        }
        // Both requests are sent on every call, whether or not the code changed.
        DataRequests.requestUSStock(new QuoteListCallback(this), code);
        DataRequests.requestUSTradeStatus(statusCallback);
        detailPanel.getDataForTrans();
    }

    @Override
    public void handleQuoteStruct(QuoteStruct qs, HashMap<String, Object> resultMap) {
        // Drops replies for any other code, such as late answers for the code shown before a
        // switch.
        if (detailPanel == null || qs.getCode() == null || !qs.getCode().equals(stockCode)) return;
        Map<String, Object> fields = qs.getFieldValueMap();
        // The name is rebuilt only when field 2, 3 or 4 is present, so an update without them
        // keeps the earlier name.
        if (fields.containsKey("2") || fields.containsKey("3") || fields.containsKey("4")) {
            stockName = CommonUtils.processCodeName(fields.get("2"), fields.get("3"), fields.get("4"));
        }
        detailPanel.setReturnData(fields, resultMap);
        isNeedRefresh = true;
    }

    @Override
    public void handleUI(HashMap<String, Object> resultMap) {
        nameView.setText(stockName);
        // While timeText is still null, the view keeps its previous text.
        if (timeText != null) timeView.setText(timeText);
        detailPanel.setValue(resultMap);
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        // 103: QuoteDataCallback formatted the refresh time.
        if (msg.what == 103 && timeView != null) {
            timeView.setText(timeText);
        }
    }

    static void openNewOrderWindow(String bidAsk, double price, String code) {
        QuoteUtils.openNewOrderWindow(bidAsk, price, code);
    }

    /**
     * These static accessors let other classes in the package read and write the fragment's
     * private code, time text and US mode through the instance they are given.
     */
    static String getStockCode(QuoteTradeFragment fragment) {
        return fragment.stockCode;
    }

    static String getTimeText(QuoteTradeFragment fragment) {
        return fragment.timeText;
    }

    static void setTimeText(QuoteTradeFragment fragment, String text) {
        fragment.timeText = text;
    }

    @QuoteUtils.USMarketStatus
    static String getUsValueMode(QuoteTradeFragment fragment) {
        return fragment.usValueMode;
    }
}
