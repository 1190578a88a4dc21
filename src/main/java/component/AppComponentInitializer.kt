package component

import android.app.Application
import app.passkey2.PasskeyFacade

/**
 * Sets up the app-wide components that keep state from start-up on. The passkey facade holds a
 * lateinit manager that every passkey check (login pop, More pop, login flow) reads, so it is set
 * here, before any screen opens.
 */
object AppComponentInitializer {
    fun init(application: Application) {
        PasskeyFacade.init(application)
    }
}
