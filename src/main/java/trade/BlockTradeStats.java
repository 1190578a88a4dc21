/*
 * Accumulates block trade totals: overall turnover and volume, plus turnover kept separately for
 * bid and ask, AM and PM. Callers add amounts through the update methods and read the running
 * totals through the getters. Every total starts at zero.
 */
package trade;

/**
 * Data object class. It holds block trade stats e.g. block trade turnover and
 * block trade volume.
 */
public class BlockTradeStats {
	
	private Long bidAmTurnover = 0L;
	private Long bidPmTurnover = 0L;
	private Long askAmTurnover = 0L;
	private Long askPmTurnover = 0L;
	
	private Long allTurnover = 0L;
	private Long allVolume = 0L;
	
	public Long getAllTurnover() {
		return allTurnover;
	}
	
	public Long getAllVolume() {
		return allVolume;
	}
	
	public Long getAskAMTurnover() {
		return askAmTurnover;
	}
	
	public Long getAskPMTurnover() {
		return askPmTurnover;
	}
	
	public Long getBidAMTurnover() {
		return bidAmTurnover;
	}
	
	public Long getBidPMTurnover() {
		return bidPmTurnover;
	}
	
	/**
	 * Each update method first resets a null total to zero and then adds to it. For example, 100
	 * plus 50 gives 150, and a null total plus 50 gives 50. A null argument throws when it is
	 * unboxed, and a sum past Long.MAX_VALUE wraps.
	 */
	public void updateAllTurnover(Long turnoverPlus) {
		if (this.allTurnover == null) {
			this.allTurnover = 0L;
		}
		this.allTurnover += turnoverPlus;
	}
	
	public void updateAllVolume(Long volumePlus) {
		if (this.allVolume == null) {
			this.allVolume = 0L;
		}
		this.allVolume += volumePlus;
	}
	
	public void updateAskAMTurnover(Long turnoverPlus) {
		if (this.askAmTurnover == null) {
			this.askAmTurnover = 0L;
		}
		this.askAmTurnover += turnoverPlus;
	}
	
	public void updateAskPMTurnover(Long turnoverPlus) {
		if (this.askPmTurnover == null) {
			this.askPmTurnover = 0L;
		}
		this.askPmTurnover += turnoverPlus;
	}
	
	public void updateBidAMTurnover(Long turnoverPlus) {
		if (this.bidAmTurnover == null) {
			this.bidAmTurnover = 0L;
		}
		this.bidAmTurnover += turnoverPlus;
	}
	
	public void updateBidPMTurnover(Long turnoverPlus) {
		if (this.bidPmTurnover == null) {
			this.bidPmTurnover = 0L;
		}
		this.bidPmTurnover += turnoverPlus;
	}
	
}
