package com.talrotia.library.utilities;

/**
 * Builds one comma-separated line. Header text and single characters are appended raw, while each
 * int or string value is preceded by a comma, and null strings become empty fields.
 */
public class CsvRowBuilder {
    private final StringBuilder buffer;

    public CsvRowBuilder() {
        this.buffer = new StringBuilder();
    }

    public void append(final char c) {
        this.buffer.append(c);
    }

    public void appendHeader(String str) {

        this.buffer.append(str);
    }


    @Override
    public String toString() {
        return this.buffer.toString();
    }

    public void append(final int i) {
        this.buffer.append(",");
        this.buffer.append(String.valueOf(i));
    }

    public void append(final String value) {
        String nonNull = (value == null) ? "" : value;
        this.buffer.append(",");
        this.buffer.append(nonNull);
    }
}
