/*
 * Wraps an n_2 of entries and converts them to AttributeTypeAndValue on demand, either the first
 * one or all of them as an array. getInstance passes existing instances through and returns null
 * for null. Encoding returns the stored n_2 itself.
 */
package asn1.x500;

import encoding.EncodableObject;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.n_2;

public class RelativeDistinguishedName extends EncodableObject {
    private n_2 typesAndValues;

    public static RelativeDistinguishedName getInstance(Object obj) {
        if (obj instanceof RelativeDistinguishedName) {
            return (RelativeDistinguishedName) obj;
        }
        if (obj == null) {
            return null;
        }
        return new RelativeDistinguishedName(n_2.getInstance(obj));
    }

    private RelativeDistinguishedName(n_2 typesAndValues) {
        this.typesAndValues = typesAndValues;
    }

    public AttributeTypeAndValue getFirst() {
        // An empty set gives null rather than an exception.
        if (this.typesAndValues.size() == 0) {
            return null;
        }
        return AttributeTypeAndValue.getInstance(this.typesAndValues.getObjectAt(0));
    }

    public AttributeTypeAndValue[] getTypesAndValues() {
        int i = this.typesAndValues.size();
        AttributeTypeAndValue[] attributeTypeAndValues = new AttributeTypeAndValue[i];
        // Each entry goes through AttributeTypeAndValue.getInstance, so an entry that already is
        // one is kept as it is. A set of size 0 gives an empty array.
        for (int i2 = 0; i2 != i; i2++) {
            attributeTypeAndValues[i2] = AttributeTypeAndValue.getInstance(this.typesAndValues.getObjectAt(i2));
        }
        return attributeTypeAndValues;
    }

    public boolean isMultiValued() {
        // True only with two or more entries; sizes 0 and 1 both give false.
        return this.typesAndValues.size() > 1;
    }

    @Override // EncodableObject, Encodable
    public ASN1Primitive toASN1Primitive() {
        return this.typesAndValues;
    }
}
