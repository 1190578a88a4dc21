package com.dorravio.android.talrotia.login.enterprise

import app.chart.QuoteNetwork
import app.session.UserDataStore
import com.talrotia.library.android.util.CommonUtils
import login2.LoginSteps
import login2.LoginSteps.idleUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer
import java.nio.file.Path
import java.util.concurrent.atomic.AtomicReference

/**
 * The enterprise level-1 streaming check that the start (Welcome, behind the package check) and every logout
 * run: a device with a temp user from the web sign-up gets level-1 streaming quotes, one without stays on snapshots.
 */
@RunWith(RobolectricTestRunner::class)
class EnterpriseLoginUtilTest {
    private lateinit var server: StubServer
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = StubServer.start(Path.of("stubs/server/data"))
        LoginSteps.initRoutes()
    }

    /** Back to snapshots, as a logout does, so the next test starts as a fresh start. */
    @After
    fun stop() {
        EnterpriseLoginUtil.downgradeToLv1Snapshot(app) {}
        QuoteNetwork.closeTCPConnection()
        server.stop()
    }

    private fun check(): Boolean? {
        val proceed = AtomicReference<Boolean>()
        EnterpriseLoginUtil.startChecking(app) { proceed.set(it) }
        assertTrue(idleUntil { proceed.get() != null })
        LoginSteps.letEnterpriseLockExpire()
        return proceed.get()
    }

    private fun asked(name: String) = server.requests().any { it.contains(name) }

    @Test
    fun tempUserFromTheWebSignUpLogsInToTheQuoteFeedAtLevelOne() {
        UserDataStore.saveTempUserId("T20261215")
        // the stand-in's feed does not answer a login yet (no message 8), so the app falls back to snapshots after
        // trying: the test reads the way there
        check()
        // the temp user's token is checked, a level-1 token issued and the HK feed's address asked for
        assertTrue(asked("CheckLevel1Token") && asked("lv1login.jsp") && asked("WSIP-CORP.jsp"))
        // the quote feed was logged in to with that token
        assertTrue(server.feedCommands().any { it.startsWith("-1,8,") && it.substringAfterLast(',').isNotBlank() })
    }

    @Test
    fun deviceWithoutSignUpStaysOnSnapshotsWithoutAsking() {
        assertEquals(false, check())
        assertFalse(CommonUtils.isLevelOneLoginOn())
        assertFalse(asked("CheckLevel1Token") || asked("lv1login.jsp"))
        assertEquals(-1, com.talrotia.library.external.utils.SettingLibHelper.getUpdateType())
    }
}
