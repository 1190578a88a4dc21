/*
 * Holds a WorkId and provides factory functions for TokenStore instances.
 */
package app.work

import app.model.WorkId

class WorkIdHolder(val id: WorkId)

fun newTokenStore(): TokenStore = TokenStore.create()
fun newTokenStoreOf(enabled: Boolean): TokenStore = TokenStore.create(enabled)
