/*
 * Splits a string of &&-separated, three-field comma records into three parallel vectors, one per
 * field, served by index through getData. Each non-blank load replaces all three indexes. If no
 * record had exactly three fields, the stored vectors are empty.
 */
package app.cache;

import app.format.ValueFormatter;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class VectorCache implements ValueFormatter {
    private static final Map<Integer, Vector<String>> vectorMap = new HashMap<>();
    private static VectorCache instance = null;

    public static void clear() {
        vectorMap.clear();
    }

    /**
     * An index with no entry yields a new empty vector, so the result is never null. For indexes
     * 0, 1 and 2 the shared vector itself is returned.
     */
    public static Vector<String> getData(int index) {
        Vector<String> vector = vectorMap.get(index);
        return vector == null ? new Vector<>() : vector;
    }

    public static VectorCache getInstance() {
        if (instance == null) {
            instance = new VectorCache();
        }
        return instance;
    }

    public static boolean isValidCache() {
        return !vectorMap.isEmpty();
    }

    @Override
    public Object formatData(String key, String field, Object data) {
        if (data == null) {
            return null;
        }
        String value = data.toString();
        if (value.trim().isEmpty()) {
            return null;
        }
        Vector<String> vecHead = new Vector<>();
        Vector<String> vecBody = new Vector<>();
        Vector<String> vecTail = new Vector<>();
        for (String item : value.split("&&")) {
            String[] arr = item.split(",");
            // Records with any other field count are dropped, so "a,b,c&&d,e" stores only a, b and
            // c. Adding to all three together keeps the vectors the same length, so position i in
            // each refers to the same record.
            if (arr.length == 3) {
                String head = arr[0];
                String body = arr[1];
                String tail = arr[2];
                vecHead.add(head);
                vecBody.add(body);
                vecTail.add(tail);
            }
        }
        // Stored in reverse column order: index 0 holds the last column
        vectorMap.put(0, vecTail);
        vectorMap.put(1, vecBody);
        vectorMap.put(2, vecHead);
        return null;
    }
}
