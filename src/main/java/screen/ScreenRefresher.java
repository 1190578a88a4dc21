package screen;

import android.os.Message;

import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.BaseLibFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.utilities.QuoteCacheLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import app.protocol.RecordProcessor;
import logging.Logger2;
import parser.QuoteQueueParser;
import quote.QuoteItem;
import sort.SortResult;

/**
 * The msgCode-1 record processor: turns a record block (polled page or pushed frame) into quote
 * items and hands them to the selected screen's uiHandler (what 0, obj = List of QuoteItem).
 * While the user touches or flings a list (CommonUtils.isTouching / isScrolling) the items wait, and
 * refreshScreen hands them over.
 * <p>
 * Body layouts, after the header line data[0]:
 * <ul>
 * <li>quotes: a field-id line then CSV rows (see QuoteQueueParser);</li>
 * <li>static data ("108" field, e.g. trade days, spread table): field-id line "1,108" then
 * rows "&lt;list id&gt;,&lt;payload&gt;", passed to QuoteCacheLoader.finishInitBrokerNames;</li>
 * <li>sort: a line holding only the sort sequence number, then the comma-separated codes.</li>
 * </ul>
 */
public class ScreenRefresher extends RecordProcessor {
    private static final List<QuoteItem> pendingItems = new ArrayList<QuoteItem>();
    private QuoteCacheLoader brokerNameSender;

    public void setBrokerNameSender(QuoteCacheLoader sender) {
        brokerNameSender = sender;
    }

    @Override
    public void process(Vector<String> data) {
        if (data == null || data.size() < 2) {
            return;
        }
        readHeader(data);
        String first = data.get(1).trim();
        if (first.isEmpty()) {
            return;
        }
        List<QuoteItem> items = new ArrayList<QuoteItem>();
        if (!first.contains(",")) {
            items.add(readSort(first, data));
        } else if (Arrays.asList(first.split(",")).contains("108")) {
            store108(data);
            return;
        } else {
            QuoteQueue queue = new QuoteQueueParser().handleData(data);
            if (queue.size() == 0) {
                return;
            }
            items.add(queue);
        }
        deliver(items);
    }

    private SortResult readSort(String seqLine, Vector<String> data) {
        int seqNo = -1;
        try {
            seqNo = Integer.parseInt(seqLine);
        } catch (NumberFormatException e) {
            Logger2.w(e, "readSort: bad sequence [%s]", seqLine);
        }
        List<String> codes = new ArrayList<String>();
        if (data.size() > 2) {
            for (String code : data.get(2).trim().split(",")) {
                if (!code.isEmpty()) {
                    codes.add(code);
                }
            }
        }
        return new SortResult(seqNo, codes);
    }

    private void store108(Vector<String> data) {
        QuoteQueueParser parser = new QuoteQueueParser();
        Vector<String> fieldIds = parser.parseFieldIndexes(data.get(1));
        int valueIndex = fieldIds.indexOf("108");
        for (int i = 2; i < data.size(); i++) {
            try {
                String[] blocks = StringUtil.buildCsvArray(data.get(i).trim());
                if (brokerNameSender != null) {
                    brokerNameSender.finishInitBrokerNames(blocks[parser.codeIndex], blocks[valueIndex], true);
                }
            } catch (Exception e) {
                Logger2.w(e, "store108: bad line [%s]", data.get(i));
            }
        }
    }

    /**
     * Hands the items to the selected screen now, or holds them while a list is touched.
     */
    public static void deliver(List<QuoteItem> items) {
        if (CommonUtils.isTouching || CommonUtils.isScrolling) {
            synchronized (pendingItems) {
                pendingItems.addAll(items);
            }
            return;
        }
        send(items);
    }

    private static void send(List<QuoteItem> items) {
        BaseLibFragment fragment = CommonUtils.getBaseSelectedFragment();
        if (fragment != null && !items.isEmpty()) {
            fragment.uiHandler.sendMessage(Message.obtain(fragment.uiHandler, 0, items));
        }
    }

    /**
     * Hands the items held back during a touch to the selected screen.
     */
    public static void refreshScreen() {
        List<QuoteItem> items;
        synchronized (pendingItems) {
            items = new ArrayList<QuoteItem>(pendingItems);
            pendingItems.clear();
        }
        send(items);
    }

    /**
     * Drops the held-back items (a new screen does not want the last one's data).
     */
    public static void clearCacheMap() {
        synchronized (pendingItems) {
            pendingItems.clear();
        }
    }
}
