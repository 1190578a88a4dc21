/*
 * Base for quote sections whose subclasses send and remove their own quote requests. It holds
 * public state shared with callers: subscribed codes, request and pending-data flags, the current
 * code and the Handler set by subclasses. It also has a helper that splits two code lists into
 * their differences.
 */
package app.market.base;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuoteSection {
    public List<String> subscribedCodes = new ArrayList<String>();
    public boolean requestSent = false;
    public boolean hasPendingData = false;
    public String currentCode;
    public Handler handler;

    public abstract void sendRequest(int item, Handler handler, String code, boolean isDelayQuote);

    public abstract void removeRequest();

    /**
     * Copies both inputs, then returns two new lists. Index 0 holds the inCodes entries missing
     * from outCodes, and index 1 holds the outCodes entries missing from inCodes, with order and
     * duplicates kept. For example, in [A,B,C] and out [B,D] give [[A,C],[D]].
     */
    public List<String>[] checkCodes(List<String> inCodes, List<String> outCodes) {
        List<String> tmpList1 = new ArrayList<String>();
        List<String> tmpList2 = new ArrayList<String>();
        tmpList1.addAll(inCodes);
        tmpList2.addAll(outCodes);
        List<String> resultList1 = new ArrayList<String>();
        List<String> resultList2 = new ArrayList<String>();
        for (String item : tmpList1) {
            if (!tmpList2.contains(item)) {
                resultList1.add(item);
            }
        }
        for (String item : tmpList2) {
            if (!tmpList1.contains(item)) {
                resultList2.add(item);
            }
        }
        List productEquitywList[] = new ArrayList[2];
        productEquitywList[0] = new ArrayList<String>(resultList1);
        productEquitywList[1] = new ArrayList<String>(resultList2);
        return productEquitywList;
    }
}
