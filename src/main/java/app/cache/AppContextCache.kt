/*
 * Declares a Context-constructed class that only inherits CountdownDialogBase.
 */
package app.cache

import android.content.Context
import app.countdown.CountdownDialogBase

class AppContextCache(context: Context) : CountdownDialogBase(context)
