package app.futures.cache;

/**
 * One market session's trading hours as "HHmm" text (e.g. "930", "1600"): morning open/close,
 * the cut-off and afternoon open/close. Empty when the feed does not give a value.
 */
public class TradingTime {
    private String amOpen = "";
    private String amClose = "";
    private String cutOff = "";
    private String pmOpen = "";
    private String pmClose = "";

    public String getAmOpen() {
        return amOpen;
    }

    public void setAmOpen(String amOpen) {
        this.amOpen = amOpen;
    }

    public String getAmClose() {
        return amClose;
    }

    public void setAmClose(String amClose) {
        this.amClose = amClose;
    }

    public String getCutOff() {
        return cutOff;
    }

    public void setCutOff(String cutOff) {
        this.cutOff = cutOff;
    }

    public String getPmOpen() {
        return pmOpen;
    }

    public void setPmOpen(String pmOpen) {
        this.pmOpen = pmOpen;
    }

    public String getPmClose() {
        return pmClose;
    }

    public void setPmClose(String pmClose) {
        this.pmClose = pmClose;
    }
}
