/*
 * Aggregates a trade book: the full record list kept in trans no order, a separate filtered list,
 * running totals, bid and ask price levels, block trade figures and day prices. Records arrive
 * through two merge paths. updateHTTPRecords adds records from before or after the held range and
 * re-sorts, while updateSSRecords only appends records newer than the current last one. The update
 * methods add to the totals, and the setters replace whole values.
 */
package trade;

import app.futures.data.AuctionPercent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TradeSnapshot {

    public List<TradeRecord> allRecords;
    public List<TradeRecord> filteredRecords;
    public Integer totalCount;
    public Long allTurnover;
    public Long allVolume;
    public List<PriceLevel> bidPriceLevels;
    public List<PriceLevel> askPriceLevels;
    public TurnoverSummary blockTrade;
    public Integer blockTradeVWAP;
    public AuctionPercent blockTradeAmount;
    public AuctionPercent blockTradeRatio;
    public Integer[] prices;
    public ItemList itemList;
    public PriceLevel priceLevel;
    public Integer minPrice;
    public Integer maxPrice;
    public Integer lastPrice;
    public Long blockTurnover;
    public Long blockVolume;
    public Long autoMatchVolume;
    public Double ratio;
    public Double vwap;
    public Long bidVolume;
    public Long askVolume;
    public Long cumulativeVolume;
    public AuctionPercent priceRange;
    public Long openTurnover;
    public Long closeTurnover;
    public Integer openPrice;
    public Integer closePrice;
    public Integer highPrice;
    public Integer lowPrice;
    public Integer prevClose;
    public Integer status;
    public TradeFilter filter;
    public boolean isLoaded;
    public boolean containAllRecord;


    /**
     * Every list and nested object starts non-null and empty. Prices start at zero except
     * lowPrice, prevClose and status, which start at -1, and prices stays null.
     */
    public TradeSnapshot() {
        allRecords = new ArrayList<TradeRecord>();
        filteredRecords = new ArrayList<TradeRecord>();
        bidPriceLevels = new ArrayList<PriceLevel>();
        askPriceLevels = new ArrayList<PriceLevel>();
        blockTrade = new TurnoverSummary();
        totalCount = 0;
        allTurnover = 0l;
        allVolume = 0l;
        blockTradeVWAP = 0;
        blockTradeAmount = new AuctionPercent();
        blockTradeRatio = new AuctionPercent();
        prices = null;
        itemList = new ItemList();
        priceLevel = new PriceLevel();
        minPrice = 0;
        maxPrice = 0;
        lastPrice = 0;
        blockTurnover = 0l;
        blockVolume = 0l;
        autoMatchVolume = 0l;
        ratio = 0.0;
        vwap = 0.0;
        bidVolume = 0l;
        askVolume = 0l;
        cumulativeVolume = 0l;
        priceRange = new AuctionPercent();
        openTurnover = 0l;
        closeTurnover = 0l;
        openPrice = 0;
        closePrice = 0;
        highPrice = 0;
        lowPrice = -1;
        prevClose = -1;
        status = -1;
        filter = new TradeFilter();
        isLoaded = false;
        containAllRecord = false;
    }

    public List<TradeRecord> getAllRecords() {
        // Returns the held list itself, not a copy, so changes made by callers show up in the
        // snapshot.
        return allRecords;
    }

    public TurnoverSummary getBlockTrade() {
        return blockTrade;
    }

    public List<TradeRecord> getFilteredRecords() {
        return filteredRecords;
    }

    public void setAllTurnover(Long allTurnover) {
        this.allTurnover = allTurnover;
    }

    public void setAllVolume(Long allVolume) {
        this.allVolume = allVolume;
    }

    public void setBlockTrade(TurnoverSummary blockTrade) {
        this.blockTrade = blockTrade;
    }

    public void setBlockTradeRatio(AuctionPercent ratio) {
        blockTradeRatio = ratio;
    }

    public void setBlockTradeVWAP(Integer blockTradeVWAP) {
        this.blockTradeVWAP = blockTradeVWAP;
    }

    public void setContainAllRecord(boolean containAllRecord) {
        this.containAllRecord = containAllRecord;
    }

    public void setFilteredRecords(List<TradeRecord> filteredRecords) {
        this.filteredRecords = filteredRecords;
    }

    public void updateAllTurnover(Long openTurnover) {
        // A null total is treated as zero; the argument must be non-null, or unboxing throws.
        if(this.allTurnover == null)
            this.allTurnover = 0L;
        this.allTurnover = this.allTurnover + openTurnover;
    }

    public void updateAllVolume(Long allVolume) {
        if(this.allVolume == null)
            this.allVolume = 0L;
        this.allVolume = this.allVolume + allVolume;
    }

    // adds only records outside the range already held, then keeps the list ordered by trans no
    public void updateHTTPRecords(List<TradeRecord> incRecords) {
        if (incRecords == null || incRecords.size() == 0)
            return;
        // An empty list takes every incoming record in its given order, without sorting.
        if (allRecords == null || allRecords.size() == 0) {
            allRecords.addAll(incRecords);
            return;
        }
        // First and last are read once before the loop, so the range tested against does not widen
        // as records are added.
        TradeRecord firstRecord = allRecords.get(0);
        TradeRecord lastRecord = allRecords.get(allRecords.size() - 1);
        // Example: with held trans nos 10 to 20 and incoming 5, 15, 25, records 5 and 25 are
        // added; 15 is dropped even if absent, and the sort yields 5, 10, ..., 20, 25.
        for (int i = 0; i < incRecords.size(); i++) {
            if ((incRecords.get(i).getTransNo() > lastRecord.getTransNo())
                    || (incRecords.get(i).getTransNo() < firstRecord.getTransNo()))
                allRecords.add(incRecords.get(i));
        }
        // Sorts by trans no through TradeRecord.compareTo, since records below the range were
        // appended at the end.
        Collections.sort(allRecords);
    }

    public void updateSSRecords(List<TradeRecord> incRecords) {
        if (incRecords == null || incRecords.size() == 0)
            return;
        if(allRecords.size() == 0) {
            allRecords.addAll(incRecords);
            return;
        }
        // The last record is fixed before the loop, and there is no sort. Example: with 1 to 5
        // held and incoming 4, 6, 8, 7, the records 6, 8, 7 are appended in that order.
        TradeRecord lastRecord = allRecords.get(allRecords.size() - 1);
        for (int i = 0; i < incRecords.size(); i++) {
            // If the held last record or its trans no is null, or the incoming entry is null, the
            // entry is appended without comparison.
            if ((lastRecord==null || lastRecord.getTransNo()==null || incRecords.get(i)==null) || (incRecords.get(i).getTransNo() > lastRecord.getTransNo()))
                allRecords.add(incRecords.get(i));
        }
    }
}
