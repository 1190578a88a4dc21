/*
 * Gives any reflection Type its raw Class through Moshi's Types.getRawType.
 */
package javatypes

import com.squareup.moshi.Types
import java.lang.reflect.Type

val Type.rawType: Class<*> get() = Types.getRawType(this)
