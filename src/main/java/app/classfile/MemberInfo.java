/*
 * Describes a class member by its name and attribute list, and looks attributes up by name.
 */
package app.classfile;

import java.util.List;

public class MemberInfo {
    public List<Attribute> attributes;
    public String name;

    @Override
    public String toString() {
        return getName() + " " + getDescriptor();
    }

    public Attribute getAttribute(String attributeName) {
        return Attribute.findAttribute(this.attributes, attributeName);
    }

    public String getName() {
        // Throws NullPointerException at once when name is unset instead of returning null.
        this.name.getClass();
        return this.name;
    }

    public String getDescriptor() {
        throw null;
    }

    public ConstPool getConstPool() {
        return null;
    }
}
