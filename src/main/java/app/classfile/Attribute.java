/*
 * Holds an attribute's raw bytes and finds an attribute in a list by name.
 */
package app.classfile;

import java.util.List;

public class Attribute {
    public byte[] data;

    /**
     * Returns the first attribute whose name equals attributeName. Returns null when the list is
     * null or nothing matches.
     */
    public static Attribute findAttribute(List<Attribute> attributes, String attributeName) {
        if (attributes == null) {
            return null;
        }
        for (Attribute attribute : attributes) {
            if (attribute.getName().equals(attributeName)) {
                return attribute;
            }
        }
        return null;
    }

    public String getName() {
        throw null;
    }
}
