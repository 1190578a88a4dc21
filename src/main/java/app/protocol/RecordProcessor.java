/*
 * Base for record handlers that implement process. readHeader splits a batch's first line into
 * type, code, subCode and detail, and readLine splits data lines while noting where a "1" appears.
 */
package app.protocol;

import java.util.Vector;

public abstract class RecordProcessor {
    public String type;
    public String code;
    public String subCode;
    public String detail;
    public int flagIndex = -1;//-1 while no flag column has been read
    public static String flagValue = "1";

    public RecordProcessor() {
    }

    public void readHeader(Vector<String> data) {
        if (data == null || data.isEmpty()) return;
        String first = data.get(0);
        StringBuilder checkHeader = new StringBuilder(first);
        // The last character is replaced by a space and then trimmed away, so "Q,14,A;" gives type
        // Q, code 14, subCode A and an empty detail. At least two fields are needed.
        checkHeader.setCharAt(first.length() - 1, ' ');
        String[] splits = checkHeader.toString().trim().split(",");
        type = splits[0];
        code = splits[1];
        if (splits.length > 2) {
            subCode = splits[2];
        } else {
            subCode = "";
        }
        if (splits.length > 3) {
            detail = splits[3];
        } else {
            detail = "";
        }
    }

    public Vector<String> readLine(String data) {
        String[] strings = data.split(",");
        Vector<String> parts = new Vector<String>(strings.length);
        for (int i = 0; i < strings.length; i++) {
            // flagIndex keeps the last matching index, so "a,1,b,1" sets it to 3.
            if (strings[i].equals("1")) {
                flagIndex = i;
            }
            parts.add(strings[i]);
        }
        return parts;
    }

    public abstract void process(Vector<String> v);

}
