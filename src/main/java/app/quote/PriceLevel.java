/*
 * Holds one price line with its price and two volumes; the fields are boxed, so null marks an
 * unset value, and they are read directly because there are no getters.
 */
package app.quote;

public class PriceLevel {
    public Double price;
    public Long autoVolume;
    public Long nAutoVolume;

    public PriceLevel() {}

    public void setAutoVolume(Long autoVolume) {
        this.autoVolume = autoVolume;
    }

    public void setNAutoVolume(Long nAutoVolume) {
        this.nAutoVolume = nAutoVolume;
    }

    public void setPrice(Double price) {
        this.price = price;
    }
}
