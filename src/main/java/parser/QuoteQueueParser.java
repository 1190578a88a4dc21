package parser;

import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import app.futures.data.FieldValue;
import app.futures.data.FieldRecordList;
import app.quote.QuoteFormatter;
import logging.Logger2;

/**
 * Reads a quote record block into a QuoteQueue. data[0] is the packet header ("1,1,1" for a page
 * polled over HTTP, the frame header for a push), data[1] the comma-separated field ids and
 * data[2..] one CSV row per code, cells in field-id order. The code is the cell of field id "1".
 * Each value is stored as a FieldRecordList under its field id and typed by QuoteFormatter.
 */
public class QuoteQueueParser {
    public int codeIndex = 0;

    /**
     * An empty or header-only block gives an empty queue. A row that cannot be read (no code cell,
     * fewer cells than field ids, bad quoting) is logged and dropped; the other rows still go in.
     */
    public QuoteQueue handleData(Vector<String> data) {
        return handleData(data, false);
    }

    public QuoteQueue handleData(Vector<String> data, boolean snapshot) {
        QuoteQueue queue = new QuoteQueue();
        queue.setSnapShot(snapshot);
        if (data == null || data.size() < 3) {
            return queue;
        }
        Vector<String> fieldIds = parseFieldIndexes(data.get(1));
        for (int i = 2; i < data.size(); i++) {
            String line = data.get(i);
            if (line == null || line.trim().isEmpty()) {
                continue;
            }
            try {
                String[] blocks = StringUtil.buildCsvArray(line.trim());
                QuoteStruct struct = buildQuoteStruct(blocks[codeIndex], fieldIds, blocks, snapshot);
                QuoteFormatter.getInstance().formatStruct(struct.getCode(), struct);
                queue.addStruct(struct);
            } catch (Exception e) {
                Logger2.w(e, "handleData: bad line [%s]", line);
            }
        }
        return queue;
    }

    /**
     * Also records the column of field id "1" (the code) in codeIndex.
     */
    public Vector<String> parseFieldIndexes(String line) {
        String[] idArray = line.trim().split(",");
        codeIndex = -1;
        Vector<String> fieldIds = new Vector<String>(idArray.length);
        for (int i = 0; i < idArray.length; ++i) {
            if (idArray[i].equals("1")) {
                codeIndex = i;
            }
            fieldIds.add(idArray[i]);
        }
        return fieldIds;
    }

    /**
     * One struct from one row; blocks must have at least as many cells as there are field ids. A
     * real field that a requested special field is made of (CommonUtils.specialFieldCounts: code,
     * real field, special field) is also added to the special field's set.
     */
    public QuoteStruct buildQuoteStruct(String code, Vector<String> fieldIds, String[] blocks, boolean snapshot) {
        QuoteStruct quoteStruct = new QuoteStruct(code);
        Map<String, Object> vMap = quoteStruct.getFieldValueMap();
        Map<String, Map<String, Integer>> specialFields = CommonUtils.specialFieldCounts.get(code);
        for (int i = 0; i < fieldIds.size(); i++) {
            String fieldId = fieldIds.get(i);
            FieldValue quoteField = new FieldValue(fieldId);
            quoteField.setValue(blocks[i]);
            quoteField.setSnapshot(snapshot);
            if (specialFields != null && specialFields.containsKey(fieldId)) {
                Map<String, Integer> owners = specialFields.get(fieldId);
                if (owners != null) {
                    List<String> specialIds = new ArrayList<String>(owners.keySet());
                    for (String specialId : specialIds) {
                        FieldRecordList set = (FieldRecordList) vMap.get(specialId);
                        if (set == null) {
                            set = new FieldRecordList();
                        }
                        set.add(quoteField);
                        vMap.put(specialId, set);
                    }
                }
            }
            FieldRecordList own = new FieldRecordList();
            own.add(quoteField);
            vMap.put(fieldId, own);
        }
        return quoteStruct;
    }
}
