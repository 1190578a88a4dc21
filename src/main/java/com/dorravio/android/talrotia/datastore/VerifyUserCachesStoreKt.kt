/*
 * Declares two DataStores for VerifyUserResponseCache: a plain one in verify_user_caches.proto and
 * an encrypted one in verify_user_caches_v2.pb. The encrypted store's migration runs when that
 * store starts up and empties the plain store.
 */
package com.dorravio.android.talrotia.datastore

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.dataStore
import app.crypto.StreamCrypto

/**
 * This plain store is still declared so the migration's cleanUp can reach it and clear it.
 */
val Context.oldVerifyUserCachesStore: DataStore<VerifyUserResponseCache> by dataStore(
    fileName = "verify_user_caches.proto",
    serializer = VerifyUserCachesSerializer
)
/**
 * The delegate passes a Context to produceMigrations, and the migration uses it to reach the old
 * store.
 */
val Context.verifyUserCachesStore: DataStore<VerifyUserResponseCache> by dataStore(
    fileName = "verify_user_caches_v2.pb",
    serializer = EncryptedVerifyUserCachesSerializer(StreamCrypto.instance),
    produceMigrations = { createMigrations(it) }
)

// The old unencrypted cache is not carried over: the new store starts from defaults and the old one is cleared.
private fun createMigrations(context: Context): List<DataMigration<VerifyUserResponseCache>> = listOf(
    object : DataMigration<VerifyUserResponseCache> {
      override suspend fun cleanUp() {
        // Clearing writes an empty message into the old file and does not delete the file.
        context.oldVerifyUserCachesStore.updateData { it.toBuilder().clear().build() }
      }

      // Returns the new store's own data unchanged.
      override suspend fun migrate(currentData: VerifyUserResponseCache): VerifyUserResponseCache =
          currentData

      // Because this always returns true, DataStore runs migrate and then cleanUp each time it
      // initializes this store.
      override suspend fun shouldMigrate(currentData: VerifyUserResponseCache): Boolean = true
    }
)
