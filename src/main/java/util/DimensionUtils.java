/*
 * Takes the unit bits of a packed complex dimension by masking with TypedValue.COMPLEX_UNIT_MASK.
 */
package util;

import android.annotation.SuppressLint;
import android.util.TypedValue;

public class DimensionUtils {

    @SuppressLint("WrongConstant")
    public static int getUnitFromComplexDimension(int unit_mask) {
        return unit_mask & TypedValue.COMPLEX_UNIT_MASK;
    }

}
