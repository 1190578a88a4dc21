package json

import com.squareup.moshi.Moshi
import adapter.JsonAdapterFactory

object MoshiHolder {
    /**
     * Shared Moshi instance; with addLast, factories registered through add take precedence over
     * JsonAdapterFactory.
     */
    val moshi: Moshi = Moshi.Builder()
        .addLast(JsonAdapterFactory())
        .build()
}
