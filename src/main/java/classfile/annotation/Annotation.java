package classfile.annotation;

import java.util.Map;
import classfile.ConstantPool;

/**
 * Compound element, which holds a complect annotation (used to represent structured attribute on java structure)
 * 
 */
public class Annotation {

    /**
     * Simple definition for the annotation member which has name and value to define and used
     *
     */
    static class MemberEntry {                         // <name,value> entry
        int nameIndex;
        ElementValue value;
    }

    int typeIndex;                                    // annotation's type (a reference to a constant)
    Map<String, MemberEntry> members;               

    /**
     * Constructor to simply set the typeIndex, and initial the members variable
     */
    public Annotation(int typeIndex, ConstantPool pool) {
        this.typeIndex = typeIndex;
        // members starts as null; equals, hashCode, getMemberValue and toString all check for
        // null.
        this.members = null;
    }

    private void addEntry(MemberEntry entry) {
        int nameIndex = entry.nameIndex;
        throw null;
    }

    /**
     * Add member value for annotation
     */
    public void addMemberValue(int nameIndex, ElementValue value) {
        MemberEntry entry = new MemberEntry();
        entry.nameIndex = nameIndex;
        entry.value = value;
        addEntry(entry);
    }

    /**
     * Equal method to compare two Annotation object
     */
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj == null || (obj instanceof Annotation) == false)
            return false;

        Annotation a = (Annotation) obj;

        if (!getTypeName().equals(a.getTypeName()))
            return false;

        Map<String, MemberEntry> aMembers = a.members;

        // The same map or both null counts as equal members.
        if (members == aMembers)
            return true;

        if (members == null)
            return aMembers == null;

        if (aMembers == null)
            return false;

        // MemberEntry does not override equals, so entries match only when they are the same
        // object.
        return members.equals(aMembers);
    }

    /**
     * Get the actual value for the corresponding member based on member name
     */
    public ElementValue getMemberValue(String name) {
        ElementValue value = null;
        // Returns null when there are no members, the name is absent, or it maps to null.
        if (members != null && members.get(name) != null)
            value = members.get(name).value;
        return value;
    }

    public String getTypeName() {
        throw null;
    }

    /**
     * Add hashCode for each specific item and generate a new one
     */
    public int hashCode() {
        // Null members add 0, matching equals, where two null maps are equal.
        return getTypeName().hashCode() + (members == null ? 0 : members.hashCode());
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("@");
        sb.append(getTypeName());
        if (members != null) {
            sb.append("(");
            for (String key : members.keySet()) {
                sb.append(key).append("=").append(getMemberValue(key)).append(", ");
            }
            // Drops the separator after the last name=value pair.
            sb.setLength(sb.length() - 2);
            sb.append(")");
        }
        return sb.toString();
    }
}
