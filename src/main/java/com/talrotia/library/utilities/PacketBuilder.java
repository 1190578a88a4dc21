package com.talrotia.library.utilities;

/**
 * Builds one command line for the streaming server: the header, then each value after a comma.
 * Single characters are written as they are, so ',' and '\n' can end a part or the line.
 */
public class PacketBuilder {
    private final StringBuilder sb = new StringBuilder();

    public void appendHeader(String header) {
        sb.append(header);
    }

    public void append(String value) {
        sb.append(',').append(value);
    }

    public void append(int value) {
        sb.append(',').append(value);
    }

    public void append(char c) {
        sb.append(c);
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
