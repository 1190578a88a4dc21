/*
 * Holds one shared Moshi instance, with MoshiAdapter registered through addLast.
 */
package app.json

import app.adapter.MoshiAdapter
import com.squareup.moshi.Moshi

object MoshiHolder {
    val moshi: Moshi = Moshi.Builder().addLast(MoshiAdapter()).build()
}
