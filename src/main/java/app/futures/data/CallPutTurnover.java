package app.futures.data;

/**
 * Holds total, call and put turnover, and call and put percentages, all nullable. The totals and
 * percentages have getters. The call and put turnover values can only be set.
 */
public class CallPutTurnover {
    /**
     * Long boxes, so unboxing an unset value throws NullPointerException.
     */
    private Long allTurnover;
    private Long callTurnover;
    private Long putTurnover;
    private Double callPercent;
    private Double putPercent;
    public Long getAllTurnover() {
        return allTurnover;
    }
    public Double getCallPercent() {
        return callPercent;
    }
    public Double getPutPercent() {
        return putPercent;
    }
    public void setAllTurnover(Long allTurnover) {
        this.allTurnover = allTurnover;
    }
    public void setCallPercent(Double callPercent) {
        this.callPercent = callPercent;
    }
    public void setCallTurnover(Long callTurnover) {
        this.callTurnover = callTurnover;
    }
    public void setPutPercent(Double putPercent) {
        this.putPercent = putPercent;
    }
    public void setPutTurnover(Long putTurnover) {
        this.putTurnover = putTurnover;
    }

}
