package com.dorravio.android.talrotia.impl.biometric_impl

import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.util.BiometricUserStore
import login2.LoginSteps
import login2.LoginSteps.idleUntil
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer
import java.nio.file.Path
import java.util.concurrent.atomic.AtomicReference

/**
 * Biometric login: an account whose biometric login the sensor's lock-out locked is refused at the login
 * pop's biometric button with the locked message, before any request; disabling biometric login for the account
 * (revoking its token) lifts the lock. The enrolment itself needs the device's sensor prompt, so the account starts
 * registered as the enrolment leaves it (its token in the biometric user store).
 */
@RunWith(RobolectricTestRunner::class)
class BiometricLockOutTest {
    private lateinit var server: StubServer
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        server = StubServer.start(Path.of("stubs/server/data"))
        LoginSteps.initRoutes()
        BiometricUserStore(app).saveUser("DEMO01", "enrolled-token", "enrolled-iv")
    }

    @After
    fun stop() {
        BiometricLoginManager.revokeBiometricToken("DEMO01")
        idleUntil(2) { false }
        server.stop()
    }

    private fun lockedNow(user: String): Boolean {
        val locked = AtomicReference<Boolean>()
        BiometricLoginManager.checkAccountBiometricLoginLocked(user) { locked.set(it) }
        assertTrue(idleUntil { locked.get() != null })
        return locked.get()
    }

    @Test
    fun lockedOutAccountIsRefusedAtTheBiometricButtonAndRevokingLiftsTheLock() {
        assertTrue(BiometricLoginManager.isBiometricLoginRegistered("DEMO01"))
        // the sensor reported a lock-out: the app locks biometric login of every registered account
        val done = AtomicReference<Boolean>()
        BiometricLoginManager.lockAccountsBiometricLogin { done.set(it) }
        assertTrue(idleUntil { done.get() != null } && done.get())
        assertTrue(BiometricLoginManager.isAnyAccountBiometricLockExist())

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val pop = LoginSteps.openLoginPop(activity)
        pop.findViewById<EditText>(R.id.et_username)!!.setText("DEMO01")
        pop.findViewById<View>(R.id.btn_biometric_login)!!.performClick()
        val title = activity.getString(R.string.error_message_account_biometric_login_locked_title)
        assertTrue(idleUntil { LoginSteps.shownText().contains(title) })
        // no login starts: neither the version check nor the biometric login is asked
        assertFalse(server.requests().any { it.contains("CheckClientVersion") || it.contains("BiomLogin") })

        // biometric login turned off for the account: token and lock are gone
        BiometricLoginManager.revokeBiometricToken("DEMO01")
        assertFalse(BiometricLoginManager.isBiometricLoginRegistered("DEMO01"))
        // the unlock runs in the background
        assertTrue(idleUntil(5) { !lockedNow("DEMO01") })
    }
}
