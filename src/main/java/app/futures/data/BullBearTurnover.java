package app.futures.data;

/**
 * Holds total, bull and bear turnover with bull and bear percentages, all nullable. Only the total
 * turnover has a getter, so the other four values are write-only here.
 */
public class BullBearTurnover {
    private Long allTurnover;
    private Long bearTurnover;
    private Long bullTurnover;
    private Double bullPercent;
    private Double bearPercent;
    public Long getAllTurnover() {
        return allTurnover;
    }
    public void setAllTurnover(Long allTurnover) {
        this.allTurnover = allTurnover;
    }
    public void setBearPercent(Double bearPercent) {
        this.bearPercent = bearPercent;
    }
    public void setBearTurnover(Long bearTurnover) {
        this.bearTurnover = bearTurnover;
    }
    public void setBullPercent(Double bullPercent) {
        this.bullPercent = bullPercent;
    }
    public void setBullTurnover(Long bullTurnover) {
        this.bullTurnover = bullTurnover;
    }
}
