/*
 * Defines one schema step from startVersion to endVersion, which migrate performs on a
 * DetailAdapter.
 */
package app.migration

import app.database.DetailAdapter

abstract class Migration(val startVersion : Int, val endVersion : Int){
    abstract fun migrate(db : DetailAdapter)
}
