/*
 * Post-migration hook whose default onPostMigrate does nothing, so overriding it is optional.
 */
package app.migration

import app.database.DetailAdapter

interface MigrationCallback {
    fun onPostMigrate(db: DetailAdapter) {

    }
}
