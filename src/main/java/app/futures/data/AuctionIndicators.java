/*
 * Groups the morning and afternoon auction sessions with a running list of session records.
 * Neither session has a setter, so callers update the objects returned by the getters in place.
 * The record list is returned directly, and additions are made to the caller's copy of it.
 */
package app.futures.data;

import java.util.ArrayList;
import java.util.List;

public class AuctionIndicators {
    /**
     * Created eagerly, so the getter never returns null. toString prints this session first.
     */
    private AuctionSession morningIndicator    = new AuctionSession();
    private AuctionSession afternoonIndicator  = new AuctionSession();
    /**
     * Final, and starts empty. The getter returns this same list, not a copy.
     */
    private final List<AuctionSession> allRecord = new ArrayList<>();

    public AuctionSession getAfternoonIndicator() {
        return afternoonIndicator;
    }
    public List<AuctionSession> getAllRecord() {
        return allRecord;
    }
    public AuctionSession getMorningIndicator() {
        return morningIndicator;
    }

    /**
     * Prints the morning session, a newline, then the afternoon session, each through
     * AuctionSession.toString.
     */
    public String toString() {
        String logText = "";
        logText = logText + this.morningIndicator +"\n" + this.afternoonIndicator;
        return logText;
    }
}
