/*
 * Keeps broker queues per integer level in a TreeMap, so iteration runs in ascending key order.
 * Separate bid and ask limits track the highest level in use on each side. setAskLim and setBidLim
 * only raise a limit. reduceAskLim and reduceBidLim lower it and clear that side's brokers on the
 * levels they drop. updateMap merges one level into the book.
 */
package app.futures.data;

import java.util.Map;
import java.util.TreeMap;

public class BrokerQueueBook {
    /**
     * The getter returns this live map, so any changes a caller makes show up in the book.
     */
    private Map<Integer, BrokerQueueLevel> brokerQueues = new TreeMap<>();
    private int bidLim = 0;
    private int askLim = 0;

    public int getAskLim() {
        return askLim;
    }

    public int getBidLim() {
        return bidLim;
    }

    public Map<Integer, BrokerQueueLevel> getMap() {
        return brokerQueues;
    }

    public BrokerQueueLevel getStruct(Integer key) {
        return brokerQueues.get(key);
    }

    /**
     * Walks down from the current limit to just above the new one, clearing ask brokers on each
     * existing level. For example, with askLim 5 and newAskLim 3, levels 5 and 4 are cleared. If
     * the new limit is higher, the loop does nothing but the limit is still raised.
     */
    public void reduceAskLim(int newAskLim) {
        for (int i = this.askLim; i > newAskLim; i--) {
            BrokerQueueLevel struct = brokerQueues.get(i);
            if (struct != null)
                struct.setAskBrokers(null);
        }
        this.askLim = newAskLim;
    }

    public void reduceBidLim(int newBidLim) {
        for (int i = this.bidLim; i > newBidLim; i--) {
            BrokerQueueLevel struct = brokerQueues.get(i);
            if (struct != null)
                struct.setBidBrokers(null);
        }
        this.bidLim = newBidLim;
    }

    /**
     * Ignores any value not above the current limit, so this can only grow the limit. Use
     * reduceAskLim to shrink it.
     */
    public void setAskLim(int lim) {
        if (lim > this.askLim)
            this.askLim = lim;
    }

    public void setBidLim(int lim) {
        if (lim > this.bidLim)
            this.bidLim = lim;
    }

    /**
     * A new key stores the passed object itself. For an existing key, both broker arrays are
     * copied onto the stored level, and a null array in the update clears that side.
     */
    public void updateMap(Integer key, BrokerQueueLevel spread) {
        BrokerQueueLevel oldStruct = brokerQueues.get(key);

        if (oldStruct == null) {
            brokerQueues.put(key, spread);
        } else {
            if (spread.getAskBrokers() != null)
                oldStruct.setAskBrokers(spread.getAskBrokers());
            else
                oldStruct.setAskBrokers(null);

            if (spread.getBidBrokers() != null)
                oldStruct.setBidBrokers(spread.getBidBrokers());
            else
                oldStruct.setBidBrokers(null);
        }
    }
}
