/*
 * Encodes a version and three parallel int arrays as a four-element sequence. Element i of each
 * inner sequence comes from position i of indexes, secondValues and thirdValues respectively.
 */
package crypto.keys.asn1;

import java.math.BigInteger;

import org.bouncycastle.asn1.g_2;
import org.bouncycastle.asn1.l_2;
import org.bouncycastle.asn1.s0_2;

import asn1.EncodableObject;
import asn1.EncodableVector;

public class IndexSequence extends EncodableObject {

    private static final BigInteger ZERO = BigInteger.valueOf(0);

    private int version;
    private int indexes[] = new int[0];
    private int secondValues[];
    private int thirdValues[];

    public IndexSequence() {

    }

    @Override
    public l_2 toASN1Primitive() {

        EncodableVector indexAllElements = new EncodableVector();
        EncodableVector secondAllElements = new EncodableVector();
        EncodableVector thirdAllElements = new EncodableVector();

        // The loop length comes from indexes alone. secondValues and thirdValues must hold at
        // least as many entries, or indexing fails. With indexes empty, the two arrays are never
        // read.
        for(int i = 0; i < indexes.length; i++) {

            indexAllElements.add(new g_2(indexes[i]));

            secondAllElements.add(new g_2(secondValues[i]));

            thirdAllElements.add(new g_2(thirdValues[i]));
        }

        l_2 result;
        EncodableVector v = new EncodableVector();

        // 1. version(INTEGER)
        v.add(new g_2(version));

        // 2. index(SEQUENCE)
        v.add(new s0_2(indexAllElements));

        // 3. secondValues(SEQUENCE)
        v.add(new s0_2(secondAllElements));

        // 4. thirdValues(SEQUENCE)
        v.add(new s0_2(thirdAllElements));

        result = new s0_2(v);

        return result;
    }
}
