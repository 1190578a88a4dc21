package app.marketindex;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.bean.IndexItem;
import app.index.IndexDataCache;
import app.quote.DataRequests;
import app.quote.QuoteRequests;
import async.Threads;
import quote.QuoteItem;

/**
 * The index strip at the top of the watchlist, quote and dual-quote pages: one cell (name, last,
 * change and change %) per index of the page's market, tab 0 Hong Kong (the "local" indices of
 * IndexCache), 1 US (the "global" ones), 2 and above China (the "china" ones). A streamed market
 * subscribes the indices and takes the pushes through handleSSData; a polled one asks the index
 * page each time sendRequest runs. The cells live in the host's index bar (the view with id
 * index_panel; the watchlist hosts leave it in their ViewStub, which is inflated at the first drawing), so they
 * are looked up when drawn.
 */
public class IndexPanel {

    private static final String FIELD_NOMINAL = "34";
    private static final String FIELD_CHANGE = "40";
    private static final String FIELD_CHANGE_PERCENT = "36";

    private final Context context;
    private final View root;
    private int tab = 0;
    private final List<String> codes = new ArrayList<>();
    private final Map<String, String> names = new HashMap<>();
    private final Map<String, Map<String, Object>> values = new HashMap<>();
    private final List<String> subscribed = new ArrayList<>();

    private final RefreshContentLibFragment.RefreshCallback pollCallback = new RefreshContentLibFragment.RefreshCallback() {
        @Override
        public void errorResponse() {
        }

        @Override
        public void handleTime(String[] reqAttr) {
        }

        @Override
        public void handleQuoteData(QuoteQueue quoteQueue) {
            take(quoteQueue);
        }
    };

    public IndexPanel(Context context, View root) {
        this.context = context;
        this.root = root;
    }

    /** Shows the indices of tab's market and asks for their quotes. */
    public void update(int tab) {
        update(tab, true);
    }

    /** Shows the indices of tab's market; they are asked for only when request is true. */
    public void update(int tab, boolean request) {
        if (tab != this.tab) {
            stop();
            this.tab = tab;
        }
        loadCodes();
        draw();
        if (request) {
            sendRequest();
        }
    }

    private List<IndexItem> indexList() {
        if (tab == 0) {
            return IndexDataCache.getLocalIndexJsonList();
        } else if (tab == 1) {
            return IndexDataCache.getGlobalIndexJsonList();
        }
        return IndexDataCache.getChinaIndexJsonList();
    }

    private boolean isStreaming() {
        if (tab == 0) {
            return ConfigurationUtils.isHkQuoteTypeSs();
        } else if (tab == 1) {
            return ConfigurationUtils.isUSQuoteTypeSs();
        }
        return ConfigurationUtils.isShQuoteTypeSs();
    }

    private void loadCodes() {
        codes.clear();
        List<IndexItem> list = indexList();
        // the first local item is the whole market (the index list's summary row), no index of its own
        for (IndexItem item : tab == 0 && !list.isEmpty() ? list.subList(1, list.size()) : list) {
            codes.add(item.getCode());
            names.put(item.getCode(), item.getName());
        }
    }

    /** Subscribes the indices (streamed market) or asks the index page once (polled market). */
    public void sendRequest() {
        if (codes.isEmpty()) {
            loadCodes();
        }
        if (codes.isEmpty()) {
            return;
        }
        if (isStreaming()) {
            if (!subscribed.equals(codes)) {
                stop();
                subscribed.addAll(codes);
                QuoteRequests.requestMarketIndex(new ArrayList<>(subscribed));
            }
        } else {
            DataRequests.requestMarketQuoteIndexList(pollCallback, TextUtils.join(",", codes), 0);
        }
    }

    /** Takes the index values out of a push. */
    public void handleSSData(List<QuoteItem> data) {
        for (QuoteItem item : data) {
            if (item instanceof QuoteQueue) {
                take((QuoteQueue) item);
            }
        }
    }

    private void take(QuoteQueue queue) {
        Threads.onMainThread().execute(() -> takeOnMain(queue));
    }

    private void takeOnMain(QuoteQueue queue) {
        boolean changed = false;
        for (QuoteStruct struct : queue.getQueue()) {
            if (!codes.contains(struct.getCode())) {
                continue;
            }
            Map<String, Object> known = values.get(struct.getCode());
            if (known == null) {
                known = new HashMap<>();
                values.put(struct.getCode(), known);
            }
            known.putAll(struct.getFieldValueMap());
            changed = true;
        }
        if (changed) {
            draw();
        }
    }

    /** Ends the subscription of a streamed market. */
    public void stop() {
        if (!subscribed.isEmpty()) {
            QuoteRequests.removeMarketIndex(new ArrayList<>(subscribed));
            subscribed.clear();
        }
    }

    private void draw() {
        ViewGroup panel = root.findViewById(R.id.index_panel);
        View stub = root.findViewById(R.id.stub);
        // the watchlist hosts leave their index bar in its ViewStub: it is inflated once there is something to show
        if (panel == null && stub instanceof ViewStub && ((ViewStub) stub).getLayoutResource() == R.layout.com_talrotia_watchlist_index_bar) {
            panel = ((ViewStub) stub).inflate().findViewById(R.id.index_panel);
        }
        if (panel == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        while (panel.getChildCount() > codes.size()) {
            panel.removeViewAt(panel.getChildCount() - 1);
        }
        for (int i = 0; i < codes.size(); i++) {
            View cell = i < panel.getChildCount() ? panel.getChildAt(i)
                    : inflater.inflate(R.layout.com_talrotia_index_panel_item, panel, false);
            if (cell.getParent() == null) {
                panel.addView(cell);
            }
            String code = codes.get(i);
            Map<String, Object> fields = values.get(code);
            ((TextView) cell.findViewById(R.id.index_name)).setText(names.get(code));
            TextView nominal = cell.findViewById(R.id.index_nominal);
            TextView change = cell.findViewById(R.id.index_change);
            if (fields == null) {
                nominal.setText("");
                change.setText("");
                continue;
            }
            Object chg = fields.get(FIELD_CHANGE);
            nominal.setText(StringUtil.formatRoundNumber(fields.get(FIELD_NOMINAL), 2));
            change.setText(StringUtil.formatRoundNumber(chg, 2, true) + " ("
                    + StringUtil.formatRoundNumber(fields.get(FIELD_CHANGE_PERCENT), 2, true) + "%)");
            int color = QuoteUtils.getColorByUpDown(StringUtil.parseDouble(chg == null ? "" : chg.toString(), 0d));
            nominal.setTextColor(color);
            change.setTextColor(color);
        }
    }
}
