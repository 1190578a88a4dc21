package com.dorravio.android.talrotia.datastore

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.dataStore
import crypto.CryptoManager
import app.datastore.EncryptedVerifyUserCachesSerializer
import serializers.VerifyUserCachesSerializer

val Context.oldVerifyUserCachesStore: DataStore<UserVerifyCache> by dataStore(
    fileName = "verify_user_caches.proto", serializer = VerifyUserCachesSerializer
)
val Context.verifyUserCachesStore: DataStore<UserVerifyCache> by dataStore(
    fileName = "verify_user_caches_v2.pb",
    serializer = EncryptedVerifyUserCachesSerializer(CryptoManager.instance),
    produceMigrations = { context ->
        // Always starts the new store from an empty cache and clears the old store afterwards.
        listOf(object : DataMigration<UserVerifyCache> {
            // DataStore calls this only after the migrated data is written, so the old file is
            // emptied but not deleted.
            override suspend fun cleanUp() {
                context.oldVerifyUserCachesStore
                    .updateData { data -> data.toBuilder().clear().build() }
            }

            // currentData is ignored, so anything already in the new file is replaced by an empty
            // cache.
            override suspend fun migrate(currentData: UserVerifyCache): UserVerifyCache {
                return UserVerifyCache.getDefaultInstance()
            }

            override suspend fun shouldMigrate(currentData: UserVerifyCache): Boolean {
                return true
            }
        })
    }
)
