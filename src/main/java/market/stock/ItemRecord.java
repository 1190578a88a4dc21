/*
 * Holds one broker's trading figures as plain fields. The values are boxed, so each one stays null
 * until its setter runs. Nothing here derives one figure from another, so the caller must keep
 * sell, buy, difference and average consistent.
 */
package market.stock;

/**
 * One broker's trading in a stock for the capital-flow analysis: turnover and volume, split into
 * sells and buys, their difference and the average price.
 */
public class ItemRecord {
    private String brokerCode;
    /**
     * Turnover amounts are Doubles and volumes are Longs.
     */
    private Double turnover;
    private Long volume;
    private Long sellVolume;
    private Long buyVolume;
    private Double sellTurnover;
    private Double buyTurnover;
    /**
     * This difference is stored as given; it is not computed from the sell and buy volumes.
     */
    private Long differVolume;
    private Double differTurnover;
    /**
     * The average price is stored as given; no division happens here.
     */
    private Double average;

    public String getBrokerCode() {
        return brokerCode;
    }

    public void setBrokerCode(String brokerCode) {
        this.brokerCode = brokerCode;
    }

    public Double getTurnover() {
        return turnover;
    }

    public void setTurnover(Double turnover) {
        this.turnover = turnover;
    }

    public Long getVolume() {
        return volume;
    }

    public void setVolume(Long volume) {
        this.volume = volume;
    }

    public void setSellVolume(Long sellVolume) {
        this.sellVolume = sellVolume;
    }

    public void setBuyVolume(Long buyVolume) {
        this.buyVolume = buyVolume;
    }

    public void setSellTurnover(Double sellTurnover) {
        this.sellTurnover = sellTurnover;
    }

    public void setBuyTurnover(Double buyTurnover) {
        this.buyTurnover = buyTurnover;
    }

    public void setDifferVolume(Long differVolume) {
        this.differVolume = differVolume;
    }

    public void setDifferTurnover(Double differTurnover) {
        this.differTurnover = differTurnover;
    }

    public void setAverage(Double average) {
        this.average = average;
    }
}
