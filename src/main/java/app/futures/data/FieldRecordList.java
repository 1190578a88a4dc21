/*
 * Wraps an ordered, duplicate-allowing list of FieldValue entries. getStruct reads by index and
 * throws if the index is out of range.
 */
package app.futures.data;

import java.util.ArrayList;
import java.util.List;

public class FieldRecordList {
    /**
     * Package-visible and also returned by getList, so code outside this class can change the list
     * directly.
     */
    List<FieldValue> list = new ArrayList<>();

    public void add(FieldValue fieldValue) {
        list.add(fieldValue);
    }
    public List<FieldValue> getList() {
        return list;
    }
    public FieldValue getStruct(int pos){
        return list.get(pos);
    }

}
