/*
 * Gets a holder from TokenStore using a spec's generational id.
 */
package app.work

import app.model.WorkRequestSpec
import app.model.generationalId

fun TokenStore.tokenForSpec(spec: WorkRequestSpec): WorkIdHolder = tokenFor(generationalId(spec))
