/*
 * Plain holder of trade filter criteria, where the time window defaults to the whole day, 00:00 to
 * 23:59, and filtering starts switched off.
 */
package trade;

public class TradeFilter {
    public int tradingPeriod;
    public int tradeType;
    public long turnover;
    public long volume;
    public String startTime = "00:00";
    public String endTime = "23:59";
    public boolean needFilter = false;

    public int getTradeType() {
        return tradeType;
    }

    public int getTradingPeriod() {
        return tradingPeriod;
    }

    public long getTurnover() {
        return turnover;
    }

    public long getVolume() {
        return volume;
    }

    public boolean isIsneedFilter() {
        return needFilter;
    }
}
