/*
 * Pairs a curve with a CurveDomain and computes fieldElement once, by converting the domain's beta
 * with the curve's fromBigInteger and wrapping the result in an i_2.
 */
package app.ec;

import bn.g_2;
import bn.i_2;

public class EcPublicKeyParams implements CurveEndomorphism {
    public final bn.c_2 curve;
    public final CurveDomain domain;
    public final g_2 fieldElement;

    public EcPublicKeyParams(
            bn.c_2 curve,
            CurveDomain domain)
    {
        this.curve = curve;
        this.domain = domain;
        this.fieldElement = new i_2(curve.fromBigInteger(domain.getBeta()));
    }
}
