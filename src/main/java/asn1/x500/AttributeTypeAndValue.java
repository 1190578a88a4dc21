/*
 * Holds one type-and-value pair, read from positions 0 and 1 of an m_2 and written back in that
 * order as an s0_2. getInstance returns an existing instance unchanged, wraps any other non-null
 * object and throws on null.
 */
package asn1.x500;

import encoding.Encodable;
import encoding.EncodableObject;
import encoding.EncodableVector;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.i_2;
import org.bouncycastle.asn1.m_2;
import org.bouncycastle.asn1.s0_2;

public class AttributeTypeAndValue extends EncodableObject {
    private i_2 type;
    private Encodable value;

    private AttributeTypeAndValue(m_2 seq) {
        // Element 0 must be an i_2, or the cast throws ClassCastException; elements past index 1
        // are never read.
        this.type = (i_2) seq.getObjectAt(0);
        this.value = seq.getObjectAt(1);
    }

    public static AttributeTypeAndValue getInstance(Object obj) {
        if (obj instanceof AttributeTypeAndValue) {
            return (AttributeTypeAndValue) obj;
        }
        if (obj != null) {
            return new AttributeTypeAndValue(m_2.getInstance(obj));
        }
        throw new IllegalArgumentException("null value in getInstance()");
    }

    public i_2 getType() {
        return this.type;
    }

    public Encodable getValue() {
        return this.value;
    }

    @Override // EncodableObject, Encodable
    public ASN1Primitive toASN1Primitive() {
        EncodableVector v = new EncodableVector();
        v.add(this.type);
        v.add(this.value);
        return new s0_2(v);
    }
}
