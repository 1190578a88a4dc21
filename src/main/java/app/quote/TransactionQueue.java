/*
 * Keeps a bounded, ordered window of TransQueueEntry items, oldest first, so the last element is
 * always the newest.
 */
package app.quote;

import java.util.Vector;

public class TransactionQueue {
    public Integer maxSize;
    public Vector<TransQueueEntry> items;

    public TransactionQueue() {
        maxSize = 20;
        items = new Vector<TransQueueEntry>();
    }

    // Keeps the 20 most recent entries, dropping the oldest one when full.
    public void add(TransQueueEntry queueItem) {
        // The cap is the literal 20 and maxSize is not read here, so changing maxSize does not
        // change how many entries are kept.
        if (items.size() < 20) {
            items.add(queueItem);
        } else {
            // Removing index 0 shifts every remaining element down by one.
            items.remove(0);
            items.add(queueItem);
        }
    }

    public TransQueueEntry getLastQueueItem() {
        // An empty queue gives null instead of letting lastElement throw.
        if (items.size() > 0) {
            return items.lastElement();
        } else {
            return null;
        }
    }

    public Vector<TransQueueEntry> getTransQueueStruct() {
        // This returns the live Vector, so any change a caller makes goes straight into the queue.
        return items;
    }
}
