/*
 * Holds a secret short array, passed through ArrayCloner.clone both when stored and when returned.
 * The base class receives true here.
 */
package crypto.params;

import arrays.ArrayCloner;
import keys.KeyParametersBase;

public class SecretKeyParameters extends KeyParametersBase {
    final short[] secData;

    public SecretKeyParameters(short[] secData) {
        super(true);
        this.secData = ArrayCloner.clone(secData);
    }

    public short[] getSecData() {
        return ArrayCloner.clone(this.secData);
    }
}
