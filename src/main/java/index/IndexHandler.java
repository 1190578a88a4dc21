package index;

import com.talrotia.library.storage.struct.QuoteQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import app.protocol.RecordProcessor;
import parser.QuoteQueueParser;
import quote.QuoteItem;
import screen.ScreenRefresher;

/**
 * The record processor of the index pushes (message codes 2-6, 14-18 and 20-22): the body is a
 * record block like a quote push; its structs reach the screens as a QuoteQueue marked as coming
 * from the index feed.
 */
public class IndexHandler extends RecordProcessor {

    @Override
    public void process(Vector<String> data) {
        if (data == null || data.size() < 3) {
            return;
        }
        readHeader(data);
        QuoteQueue queue = new QuoteQueueParser().handleData(data);
        if (queue.size() == 0) {
            return;
        }
        queue.setFromHS(true);
        List<QuoteItem> items = new ArrayList<QuoteItem>();
        items.add(queue);
        ScreenRefresher.deliver(items);
    }
}
