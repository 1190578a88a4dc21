/*
 * The equality, hash and string rules that X500Name delegates to.
 */
package asn1.x500;

public interface X500NameStyle {
    boolean areEqual(X500Name name1, X500Name name2);

    int calculateHashCode(X500Name name);

    String toString(X500Name name);
}
