/*
 * Represents a name as an array of RelativeDistinguishedName, one built from each element of an
 * m_2, paired with an X500NameStyle that decides equality, hashing and text form. Names created
 * without a style use the static DefaultNameStyle.INSTANCE. Encoding wraps the rdns array in a new
 * s0_2. equals compares those encodings before falling back to the style's rules.
 */
package asn1.x500;

import java.util.Enumeration;

import encoding.Choice;
import encoding.Encodable;
import encoding.EncodableObject;

import namestyle.DefaultNameStyle;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.m_2;
import org.bouncycastle.asn1.p_2;
import org.bouncycastle.asn1.s0_2;

public class X500Name extends EncodableObject implements Choice {
    private RelativeDistinguishedName[] rdns;
    private boolean hashCalculated;
    private int hashValue;
    private X500NameStyle style;
    private static X500NameStyle defaultStyle = DefaultNameStyle.INSTANCE;

    private X500Name(m_2 seq) {
        this(defaultStyle, seq);
    }

    private X500Name(X500NameStyle style, m_2 seq) {
        this.style = style;
        this.rdns = new RelativeDistinguishedName[seq.size()];
        // Slots are filled in enumeration order, so rdns keeps the order of seq. A null element
        // leaves a null slot, because RelativeDistinguishedName.getInstance returns null for null.
        Enumeration e = seq.getObjects();
        int index = 0;
        while (e.hasMoreElements()) {
            this.rdns[index++] = RelativeDistinguishedName.getInstance(e.nextElement());
        }
    }

    public static X500Name getInstance(p_2 obj, boolean explicit) {
        return getInstance(m_2.getInstance(obj, true));
    }

    public static X500Name getInstance(Object obj) {
        if (obj instanceof X500Name) {
            return (X500Name) obj;
        }
        if (obj != null) {
            return new X500Name(m_2.getInstance(obj));
        }
        // Null input gives null rather than an exception, unlike
        // AttributeTypeAndValue.getInstance.
        return null;
    }

    public X500Name(X500NameStyle style, X500Name name) {
        // The rdns array is referenced, not copied, so both names share it and differ only in
        // style.
        this.rdns = name.rdns;
        this.style = style;
    }

    public static X500Name getInstance(X500NameStyle style, Object obj) {
        if (obj instanceof X500Name) {
            // Unlike getInstance(Object), an existing X500Name is wrapped again so that the given
            // style applies.
            return new X500Name(style, (X500Name) obj);
        }
        if (obj != null) {
            return new X500Name(style, m_2.getInstance(obj));
        }
        return null;
    }

    public RelativeDistinguishedName[] getRDNs() {
        RelativeDistinguishedName[] tmp = this.rdns;
        RelativeDistinguishedName[] res = new RelativeDistinguishedName[tmp.length];
        // The array is copied so callers can't reorder this name's slots; the
        // RelativeDistinguishedName objects inside are shared.
        System.arraycopy(tmp, 0, res, 0, res.length);
        return res;
    }

    @Override // EncodableObject, java.lang.Object
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof X500Name) && !(obj instanceof m_2)) {
            return false;
        }
        // Fast path: identical encodings count as equal whatever the style.
        ASN1Primitive defObj = ((Encodable) obj).toASN1Primitive();
        if (toASN1Primitive().equals(defObj)) {
            return true;
        }
        try {
            // Otherwise the other side is rebuilt with the default style and this name's style
            // decides. Any exception during that rebuild or comparison yields false.
            return this.style.areEqual(this, new X500Name(m_2.getInstance(((Encodable) obj).toASN1Primitive())));
        } catch (Exception e) {
            return false;
        }
    }

    @Override // java.lang.Object
    public int hashCode() {
        if (this.hashCalculated) {
            return this.hashValue;
        }
        // The style computes the hash once and it is then cached; a copy made with another style
        // computes its own.
        this.hashCalculated = true;
        int calculateHashCode = this.style.calculateHashCode(this);
        this.hashValue = calculateHashCode;
        return calculateHashCode;
    }

    @Override // EncodableObject, Encodable
    public ASN1Primitive toASN1Primitive() {
        return new s0_2(this.rdns);
    }

    @Override // java.lang.Object
    public String toString() {
        return this.style.toString(this);
    }
}
