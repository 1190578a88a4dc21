/*
 * Holds the ask-side and bid-side broker code arrays for one level. Null means no brokers on that
 * side. The level number has a setter only and is never read back here.
 */
package app.futures.data;

public class BrokerQueueLevel {
    private Integer   spreadNo    = null;
    private String[] askBrokers = null;
    private String[] bidBrokers = null;

    public String[] getAskBrokers() {
        return askBrokers;
    }

    public String[] getBidBrokers() {
        return bidBrokers;
    }

    public void setAskBrokers(String[] askBrokers) {
        this.askBrokers = askBrokers;
    }

    public void setBidBrokers(String[] bidBrokers) {
        this.bidBrokers = bidBrokers;
    }

    public void setSpreadNo(Integer spreadNo) {
        this.spreadNo= spreadNo;
    }

}
