/*
 * Answers get for a c_2 key through a function that storageManager builds around
 * e_2.findValueForMostSpecificFqname over the states map.
 */
package yf

import bh.f_2
import bh.h_2
import lg.c_2
import lg.e_2

class a0_2<T : Any>(val states: Map<c_2, T?>) : z_2<T?> {
    private val storageManager: f_2 = f_2("Java nullability annotation states")

    private val d: h_2<c_2, T?> =
        storageManager.createMemoizedFunctionWithNullableValues { fqName -> e_2.findValueForMostSpecificFqname(fqName, states) }

    override operator fun get(fqName: c_2): T? {
        return d.invoke(fqName)
    }
}
