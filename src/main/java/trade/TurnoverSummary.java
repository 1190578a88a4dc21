/*
 * Keeps six running totals: bid and ask turnover split into AM and PM, plus overall turnover and
 * volume. Each starts at zero and grows through its own update method, which adds the argument to
 * the current value. The getters return the boxed totals.
 */
package trade;

public class TurnoverSummary {
    public Long bidAmTurnover;
    public Long bidPmTurnover;
    public Long askAmTurnover;
    public Long askPmTurnover;
    public Long allTurnover;
    public Long allVolume;

    public TurnoverSummary() {
        bidAmTurnover = 0L;
        bidPmTurnover = 0L;
        askAmTurnover = 0L;
        askPmTurnover = 0L;
        allTurnover = 0L;
        allVolume = 0L;
    }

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

    public void updateAllTurnover(Long allTurnover) {
        // A null total is reset to zero before adding, and a null argument throws on unboxing.
        // Example: a total of 300 updated with 50 becomes 350.
        if(this.allTurnover == null)
            this.allTurnover = 0L;
        this.allTurnover = this.allTurnover + allTurnover;
    }

    public void updateAllVolume(Long allVolume) {
        if(this.allVolume == null)
            this.allVolume = 0L;
        this.allVolume = this.allVolume + allVolume;
    }

    /**
     * The four side and session totals follow the same add-to-total pattern as updateAllTurnover.
     */
    public void updateAskAMTurnover(Long askAmTurnover) {
        if(this.askAmTurnover == null)
            this.askAmTurnover = 0L;
        this.askAmTurnover = this.askAmTurnover + askAmTurnover;
    }

    public void updateAskPMTurnover(Long askPmTurnover) {
        if(this.askPmTurnover == null)
            this.askPmTurnover = 0L;
        this.askPmTurnover = this.askPmTurnover + askPmTurnover;
    }

    public void updateBidAMTurnover(Long bidAmTurnover) {
        if(this.bidAmTurnover == null)
            this.bidAmTurnover = 0L;
        this.bidAmTurnover = this.bidAmTurnover + bidAmTurnover;
    }

    public void updateBidPMTurnover(Long bidPmTurnover) {
        if(this.bidPmTurnover == null)
            this.bidPmTurnover = 0L;
        this.bidPmTurnover = this.bidPmTurnover + bidPmTurnover;
    }
}
