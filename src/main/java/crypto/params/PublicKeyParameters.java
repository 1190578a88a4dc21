/*
 * Holds a public byte array, passed through ArrayCloner.clone both when stored and when returned.
 * The base class receives false here.
 */
package crypto.params;

import arrays.ArrayCloner;
import keys.KeyParametersBase;

public class PublicKeyParameters extends KeyParametersBase {
    final byte[] pubData;

    public PublicKeyParameters(byte[] pubData) {
        super(false);
        this.pubData = ArrayCloner.clone(pubData);
    }

    public byte[] getPubData() {
        return ArrayCloner.clone(this.pubData);
    }
}
