/*
 * Overrides formatData to read only the first record's value and split it on '|' into a
 * MemoHolder; formatString and formatList both return null.
 */
package app.format;

import app.futures.data.MemoHolder;
import app.futures.data.FieldRecordList;
import java.util.List;

public class MemoFormatter extends BaseFormatter {

    public static MemoFormatter instance;
    public static MemoFormatter getInstance() {
        if (instance == null) {
            instance = new MemoFormatter();
        }
        return instance;
    }

    @Override
    public Object formatData(String code, String period, Object object) {
        if (object == null)
            return null;
        FieldRecordList params = (FieldRecordList) object;
        String field = params.getStruct(0).getValue();
        // A blank first value yields null rather than a memo, and later records in the list are
        // never read.
        if(field.trim().equals("")){
            return null;
        }
        MemoHolder memo;
        String[] fields = field.split("\\|");
        memo = new MemoHolder();
        memo.setMemo(fields);
        return memo;
    }

    @Override
    public Object formatList(List value) {
        return null;
    }

    @Override
    public Object formatString(String value) {
        return null;
    }

}
