/*
 * Holds volume, turnover and open, high, low, close and last prices for one integer price, with
 * every numeric field except price starting at zero. Levels are ordered by auto-match volume, and
 * updateAllVolume accumulates into the total.
 */
package trade;

public class PriceLevel implements Comparable {

    public Integer price;
    public Long allVolume;
    public Long autoMatchVolume;
    public Long autoMatchTurnover;
    public Double openPrice;
    public Double highPrice;
    public Double lowPrice;
    public Double closePrice;
    public Double lastPrice;

    public PriceLevel() {
        allVolume = 0l;
        autoMatchVolume = 0l;
        autoMatchTurnover = 0l;
        openPrice = 0.0;
        highPrice = 0.0;
        lowPrice = 0.0;
        closePrice = 0.0;
        lastPrice = 0.0;
    }

    @Override
    public int compareTo(Object another) {
        // Raw Comparable: the argument must be a PriceLevel and both volumes must be non-null, or
        // the cast or the unboxing throws.
        return this.getAutoMatchVolume().compareTo(((PriceLevel) another).getAutoMatchVolume());
    }

    public Long getAutoMatchVolume() {
        return autoMatchVolume;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public void updateAllVolume(Long allVolume) {
        if(this.allVolume == null)
            this.allVolume = 0L;
        this.allVolume = this.allVolume + allVolume;
    }
}
