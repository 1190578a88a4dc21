/*
 * Keeps order book levels in a HashMap keyed by integer, so iteration order is not defined.
 * updateMap merges partial updates field by field into the stored level, so a value sent once
 * persists until a later non-null value replaces it. Nothing here removes an entry or clears a
 * field.
 */
package app.futures.data;

import java.util.HashMap;
import java.util.Map;

public class OrderBookMap {
    private Map<Integer, OrderBookLevel> entries   = new HashMap<>();

    /**
     * Reports key presence even when the mapped value is null, unlike a null check on getStruct.
     */
    public boolean containKey(Integer key) {
        if (entries.containsKey(key))
            return true;
        else
            return false;
    }

    public Map<Integer, OrderBookLevel> getMap() {
        return entries;
    }

    public OrderBookLevel getStruct(Integer key) {
        return entries.get(key);
    }

    /**
     * Creates and stores an empty level on first sight of a key. The passed object is never kept,
     * only read. Each non-null field is then copied across. For example, an update carrying only
     * bidPrice "10.2" changes the bid price and leaves every ask field as it was. Unlike
     * BrokerQueueBook.updateMap, a null here never clears a stored value.
     */
    public void updateMap(Integer key, OrderBookLevel struct) {
        OrderBookLevel oldStruct = entries.get(key);
        if (oldStruct == null)
        {
            oldStruct = new OrderBookLevel();
            entries.put(key, oldStruct);
        }
        if (struct.getSpreadNo() != null)
            oldStruct.setSpreadNo(struct.getSpreadNo());
        if (struct.getAskVolume() != null)
            oldStruct.setAskVolume(struct.getAskVolume());
        if (struct.getAskVolumePlain() != null)
            oldStruct.setAskVolumePlain(struct.getAskVolumePlain());
        if (struct.getAskNumber() != null)
            oldStruct.setAskNumber(struct.getAskNumber());
        if (struct.getBidVolume() != null)
            oldStruct.setBidVolume(struct.getBidVolume());
        if (struct.getBidVolumePlain() != null)
            oldStruct.setBidVolumePlain(struct.getBidVolumePlain());
        if (struct.getBidNumber() != null)
            oldStruct.setBidNumber(struct.getBidNumber());
        if (struct.getBidPrice() != null)
            oldStruct.setBidPrice(struct.getBidPrice());
        if (struct.getAskPrice() != null)
            oldStruct.setAskPrice(struct.getAskPrice());
    }
}
