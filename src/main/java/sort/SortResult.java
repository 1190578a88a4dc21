package sort;

import java.util.ArrayList;
import java.util.List;

import quote.QuoteItem;

/**
 * The codes of one sort subscription, in sorted order, with the sequence number the sort command
 * was sent under.
 */
public class SortResult implements QuoteItem {
    private int seqNo;
    private List<String> list = new ArrayList<String>();

    public SortResult(int seqNo, List<String> list) {
        this.seqNo = seqNo;
        this.list = list;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public List<String> getList() {
        return list;
    }
}
