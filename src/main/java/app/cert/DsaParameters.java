/*
 * Holds two BigInteger values, p and q, each wrapped in a j_2, and turns them into an a1_2 built
 * from an f_2 sequence.
 */
package app.cert;

import java.math.BigInteger;

import zl.a1_2;
import zl.f_2;
import zl.j_2;
import zl.l_2;
import zl.q_2;

public class DsaParameters extends l_2 {
    public j_2 p;
    public j_2 q;

    public DsaParameters(BigInteger p, BigInteger q) {
        this.p = new j_2(p);
        this.q = new j_2(q);
    }

    @Override
    public q_2 toASN1Primitive() {
        // Elements go in as p, then q, and that order is the encoded order.
        f_2 vec = new f_2();
        vec.add(p);
        vec.add(q);
        return new a1_2(vec);
    }
}
