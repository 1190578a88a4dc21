/*
 * Collects trade records and merges batches from two sources into allRecords. It also holds
 * turnover and volume totals, block trade stats and filter settings. updateHTTPRecords keeps
 * records whose trans no falls outside the stored range and then re-sorts. updateSSRecords appends
 * only records newer than the last stored one and does not sort.
 */
package trade;

import app.futures.data.AuctionPercent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TradeRecordStore {

	List<TradeRecord> allRecords;
	List<TradeRecord> filteredRecords;
	List<AutoMatchSummary> summaries;
	List<AutoMatchSummary> filteredSummaries;

	BlockTradeStats blockTrade;

	FilterCriteria filter;

	private Integer zero = 0;
	private Long allTurnover;
	private Long allVolume;
	private Integer blockTradeVWAP;

	AuctionPercent tradeRatio;
	AuctionPercent blockTradeRatio;
	private Integer[] levels;

	private ItemBuffer buffer;
	AutoMatchSummary summary;

	private Integer countA;
	private Integer countB;
	private Integer countC;
	private Long volumeTotal;
	private Long volumeSub;
	private Long volumeExtra;

	private Double priceA;
	private Double priceB;
	private Long turnoverA;
	private Long turnoverB;
	private Long turnoverC;

	AuctionPercent ratioNext;

	Long totalA;
	Long totalB;

	Integer countD;
	Integer countE;
	Integer countF;

	Integer indexA;
	Integer indexB;
	Integer indexC;

	boolean flagA;
	private boolean containAllRecord;

	/**
	 * Every list and stats object is created here, so the update methods can add to them without
	 * creating anything first.
	 */
	public TradeRecordStore() {
		allRecords = new ArrayList<TradeRecord>();
		filteredRecords = new ArrayList<TradeRecord>();
		summaries = new ArrayList<AutoMatchSummary>();
		filteredSummaries = new ArrayList<AutoMatchSummary>();
		blockTrade = new BlockTradeStats();
		filter = new FilterCriteria();

		allTurnover = 0L;
		allVolume = 0L;
		blockTradeVWAP = 0;

		tradeRatio = new AuctionPercent();
		blockTradeRatio = new AuctionPercent();
		levels = null;

		buffer = new ItemBuffer();
		summary = new AutoMatchSummary();

		countA = 0;
		countB = 0;
		countC = 0;
		volumeTotal = 0L;
		volumeSub = 0L;
		volumeExtra = 0L;

		priceA = 0d;
		priceB = 0d;
		turnoverA = 0L;
		turnoverB = 0L;
		turnoverC = 0L;

		ratioNext = new AuctionPercent();

		totalA = 0L;
		totalB = 0L;

		countD = 0;
		countE = 0;
		countF = 0;

		indexA = -1;
		indexB = -1;
		indexC = -1;

		flagA = false;
		containAllRecord = false;
	}

	/**
	 * @return the allRecords
	 */
	public List<TradeRecord> getAllRecords() {
		// This returns the live list, not a copy, so changes a caller makes show up in the store.
		return this.allRecords;
	}

	/**
	 * @return the blockTrade
	 */
	public BlockTradeStats getBlockTrade() {
		return this.blockTrade;
	}

	/**
	 * @return the filteredRecords
	 */
	public List<TradeRecord> getFilteredRecords() {
		return this.filteredRecords;
	}

	/**
	 * @param allTurnover
	 *            the allTurnover to set
	 */
	public void setAllTurnover(Long allTurnover) {
		this.allTurnover = allTurnover;
	}

	/**
	 * @param allVolume
	 *            the allVolume to set
	 */
	public void setAllVolume(Long allVolume) {
		this.allVolume = allVolume;
	}

	/**
	 * @param blockTrade
	 *            the blockTrade to set
	 */
	public void setBlockTrade(BlockTradeStats blockTrade) {
		this.blockTrade = blockTrade;
	}

	/**
	 * @param blockTradeRatio
	 *            the blockTradeRatio to set
	 */
	public void setBlockTradeRatio(AuctionPercent blockTradeRatio) {
		this.blockTradeRatio = blockTradeRatio;
	}

	/**
	 * @param blockTradeVWAP
	 *            the blockTradeVWAP to set
	 */
	public void setBlockTradeVWAP(Integer blockTradeVWAP) {
		this.blockTradeVWAP = blockTradeVWAP;
	}

	/**
	 * @param containAllRecord
	 *            the containAllRecord to set
	 */
	public void setContainAllRecord(boolean containAllRecord) {
		this.containAllRecord = containAllRecord;
	}

	/**
	 * @param filteredRecords
	 *            the filteredRecords to set
	 */
	public void setFilteredRecords(List<TradeRecord> filteredRecords) {
		// This replaces the reference. The list passed in becomes shared with the caller.
		this.filteredRecords = filteredRecords;
	}

	/**
	 * Update trade turnover
	 * 
	 * @param turnoverPlus
	 */
	public void updateAllTurnover(Long turnoverPlus) {
		// A total set to null through setAllTurnover is treated as zero. For example, null
		// followed by updateAllTurnover(5) gives 5.
		if (this.allTurnover == null) {
			this.allTurnover = 0L;
		}
		this.allTurnover += turnoverPlus;
	}

	/**
	 * Update trade volume
	 * 
	 * @param volumePlus
	 */
	public void updateAllVolume(Long volumePlus) {
		if (this.allVolume == null) {
			this.allVolume = 0L;
		}
		this.allVolume += volumePlus;

	}

	/**
	 * Update trade record list
	 * 
	 * @param incomingData
	 */
	public void updateHTTPRecords(List<TradeRecord> incomingData) {
		if (incomingData == null || incomingData.size() == 0) {
			return;
		}

		// An empty store takes the whole batch as it comes. The batch is not filtered against
		// itself and not sorted.
		if (allRecords == null || allRecords.size() == 0) {
			allRecords.addAll(incomingData);
		} else {
			// The first and last records are read once, before the loop. They are taken as the
			// lowest and highest trans no, which relies on the sort at the end of the previous
			// merge. Records added in this loop do not widen the range.
			TradeRecord storedFirst = allRecords.get(0);
			TradeRecord storedLast = allRecords.get(allRecords.size() - 1);

			// keep only records outside the stored trans no range
			for (int i = 0; i < incomingData.size(); i++) {
				// For example, with stored trans nos 10 to 20, incoming 5, 15 and 25 keep 5 and
				// 25. 15 is dropped, as is any trans no inside the range, even one that is not
				// stored.
				if (incomingData.get(i).getTransNo() > storedLast.getTransNo()
						|| incomingData.get(i).getTransNo() < storedFirst
								.getTransNo()) {
					allRecords.add(incomingData.get(i));
				}
			}

			// Sorting uses TradeRecord's own ordering. It puts the lowest and highest records back
			// at the ends, ready for the next call.
			Collections.sort(allRecords);
		}

	}

	public void updateSSRecords(List<TradeRecord> incomingData) {
		if (incomingData == null || incomingData.size() == 0) {
			return;
		}

		if (allRecords.size() == 0) {
			allRecords.addAll(incomingData);
		} else {
			// Every incoming record is compared with this one fixed record. For example, with last
			// 20, incoming 21, 19 and 23 appends 21 and 23 in that order.
			TradeRecord lastRecord = allRecords.get(allRecords.size() - 1);
			for (int i = 0; i < incomingData.size(); i++) {
				// The null checks come first, so getTransNo is never called on null. A null last
				// record, a null trans no or a null incoming record adds the incoming entry
				// unconditionally.
				if (lastRecord == null || lastRecord.getTransNo() == null
						|| incomingData.get(i) == null
						|| incomingData.get(i).getTransNo() > lastRecord
								.getTransNo()) {
					allRecords.add(incomingData.get(i));
				}
			}
		}
	}

}
