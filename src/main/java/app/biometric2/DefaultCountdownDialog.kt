/*
 * A CountdownDialogBase built with its context-only constructor.
 */
package app.biometric2

import android.content.Context
import app.countdown.CountdownDialogBase

class DefaultCountdownDialog(context: Context) : CountdownDialogBase(context)
