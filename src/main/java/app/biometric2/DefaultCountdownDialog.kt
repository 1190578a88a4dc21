package app.biometric2

import android.content.Context

class DefaultCountdownDialog(context: Context) : CountdownDialog(context)
