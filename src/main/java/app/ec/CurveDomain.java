/*
 * Holds elliptic-curve domain constants: beta, prime, order, cofactor, bit length and two vectors,
 * v1 and v2, whose components are split into separate x and y fields. The constructor checks both
 * vectors before assigning anything.
 */
package app.ec;

import java.math.BigInteger;

public class CurveDomain {
    public final int bitLength;
    public final BigInteger beta, prime, order, cofactor;
    public final BigInteger v1X, v1Y, v2X, v2Y;

    public CurveDomain(
            BigInteger beta,
            BigInteger prime,
            BigInteger[] v1,
            BigInteger[] v2,
            BigInteger order,
            BigInteger cofactor,
            int bitLength) {
        // Both checks run before any field is set, so a bad vector throws before any field is
        // assigned.
        checkPair(v1, "v1");
        checkPair(v2, "v2");

        this.beta = beta;
        this.prime = prime;
        this.v1X = v1[0]; this.v1Y = v1[1];
        this.v2X = v2[0]; this.v2Y = v2[1];

        this.order = order;
        this.cofactor = cofactor;
        this.bitLength = bitLength;
    }

    public static void checkPair(BigInteger[] pair, String name)
    {
        // A vector is accepted only as a non-null array of length exactly 2 with both entries
        // non-null.
        if (pair == null || pair.length != 2
                || pair[0] == null || pair[1] == null)
        {
            throw new IllegalArgumentException("'" + name + "' must consist of exactly 2 (non-null) values");
        }
    }

    public BigInteger getBeta()
    {
        return beta;
    }
}
