/*
 * A countdown dialog that adds nothing to its base class.
 */
package app.biometric2

import android.content.Context
import app.countdown.CountdownDialogBase

class CountdownDialog(context: Context) : CountdownDialogBase(context)
