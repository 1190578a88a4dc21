package app.quote;

import java.util.ArrayList;
import java.util.List;

/**
 * The raw values stored under one field id of a QuoteStruct before formatting; the formatters read
 * them in order.
 */
public class QuoteFieldSet {
    private final List<QuoteField> list = new ArrayList<QuoteField>();

    public void add(QuoteField field) {
        list.add(field);
    }

    public List<QuoteField> getList() {
        return list;
    }

    public QuoteField getStruct(int index) {
        return list.get(index);
    }

    public int size() {
        return list.size();
    }
}
