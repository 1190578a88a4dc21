package app.futures.data;

/**
 * Holds a nullable volume, floatISC value and turnover rate. The accessors getVolumn, getLoatISC
 * and setLoatISC are spelled as shown, and they read and write the volume and floatISC fields.
 */
public class VolumeStats {
    private Long volume;
    private Double floatISC;
    private Double turnOverRate;

    public Double getLoatISC() {
        return floatISC;
    }

    public Double getTurnOverRate() {
        return turnOverRate;
    }

    public Long getVolumn() {
        return volume;
    }

    public void setLoatISC(Double loatISC) {
        this.floatISC = loatISC;
    }

    public void setTurnOverRate(Double turnOverRate) {
        this.turnOverRate = turnOverRate;
    }

    public void setVolumn(Long volume) {
        this.volume = volume;
    }
}
