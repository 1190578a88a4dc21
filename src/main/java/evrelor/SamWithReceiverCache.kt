/*
 * Builds, once at construction, a storage-backed cache keyed by FqName whose SamResolver values
 * may be null, and keeps it next to the given resolvers.
 */
package evrelor

import bh.StorageManager
import pf.FqName
import setops.SamResolver

class SamWithReceiverCache(storageManager: StorageManager,
        private val samWithReceiverResolvers: Iterable<Any>) : SamWithReceiverResolver {

    private val cache = storageManager.createCacheWithNullableValues<FqName, SamResolver>()
}
