/*
 * Checks, under Robolectric with the real application, rules the app's shell relies on: how
 * version-check codes map to answers, which bottom-bar items and More pop rows each login state
 * gets, that the biometric lock list outlives a manager instance, and how route domain maps are
 * fetched and cached. UrlConfigCacheManager's cache and RouteDomainMapperHolder's private route
 * list are process-wide, so the last two tests empty that list by reflection before building a
 * route.
 */
package com.dorravio.android.talrotia

import app.biometric.BiometricLockManager
import com.dorravio.android.request.server.ConnectionRoute
import com.dorravio.android.request.server.DomainType
import com.dorravio.android.request.server.RouteDomainMapperHolder
import com.dorravio.android.request.server.UrlConfigCacheManager
import java.nio.file.Path
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import stubserver.StubServer
import com.dorravio.android.talrotia.check_client_version.CheckClientVersionResponse
import com.dorravio.android.talrotia.navigation.model.MenuStruct
import com.dorravio.android.talrotia.setting.more.MorePopListItem
import kotlinx.coroutines.runBlocking
import menu.MenuStructProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Rules the start, the bottom bar, the More pop and biometric login rest on. */
@RunWith(RobolectricTestRunner::class)
class ShellRulesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun versionCheckAnswers() {
        assertEquals(CheckClientVersionResponse.SUCCESS, CheckClientVersionResponse.getResponse("RTN00000", null))
        // optional and forced update come back as returnCode or errorCode, in any case
        assertEquals(CheckClientVersionResponse.UPDATE_AVAILABLE, CheckClientVersionResponse.getResponse("RTN99999", "rtn00006"))
        assertEquals(CheckClientVersionResponse.FORCE_UPDATE_REQUIRED, CheckClientVersionResponse.getResponse("RTN00005", null))
        // With returnCode null the answer is null, even though errorCode carries the success code.
        assertNull(CheckClientVersionResponse.getResponse(null, "RTN00000"))
        // stringRes is nullable; the !! fails the test if UPDATE_AVAILABLE carries no string.
        assertEquals(
            "A new version is available. Update now?",
            app.getString(CheckClientVersionResponse.UPDATE_AVAILABLE.stringRes!!)
        )
    }

    @Test
    fun bottomBarAndMorePopByLoginState() {
        val loggedOut = MenuStructProvider.getMenuStructs(false)
        val loggedIn = MenuStructProvider.getMenuStructs(true)
        assertEquals(listOf("Open Account", "Quote", "News", "IPO", "Login"), loggedOut.map { app.getString(it.nameRes) })
        // Only the first and last items change with login: Open Account and Login become Cash
        // In/Out and Trade, and the middle three stay.
        assertEquals(listOf("Cash In/Out", "Quote", "News", "IPO", "Trade"), loggedIn.map { app.getString(it.nameRes) })
        // Login and Trade share menu id 6; only the logged-out items act on a tap
        assertEquals(MenuStruct.TradeMenu.menuId, MenuStruct.LoginMenu.menuId)
        // filter keeps list order, so exactly these two items, in this order, may be clickable.
        assertEquals(listOf(MenuStruct.CreateAccountMenu, MenuStruct.LoginMenu), loggedOut.filter { it.isClickable })
        assertTrue(MorePopListItem.CALL in MorePopListItem.beforeLoginItems)
        assertFalse(MorePopListItem.CALL in MorePopListItem.afterLoginItems)
    }

    @Test
    fun biometricLockListHoldsAcrossManagers() = runBlocking {
        // Names go in with mixed case and are looked up below in other casings, so matching must
        // ignore case.
        BiometricLockManager(app).lockAccountsBiometricLogin(listOf("Demo01", "demo02"))
        // A second instance sees the first one's locks, so the list is stored outside the manager
        // object.
        val reopened = BiometricLockManager(app)
        assertTrue(reopened.isAccountBiometricLoginLocked("DEMO01"))
        reopened.unlockAccountBiometricLogin("demo01")
        assertFalse(reopened.isAccountBiometricLoginLocked("demo01"))
        // demo02 is still locked, so a lock exists after demo01 is lifted.
        assertTrue(reopened.isAnyAccountBiometricLockExist())
        // unlocking an account that is not locked is an error
        assertTrue(runCatching { reopened.unlockAccountBiometricLogin("demo01") }.isFailure)
    }

    @Test
    fun routeDomainConfigCacheKeepsEachRoute() = runBlocking {
        UrlConfigCacheManager.init(app)
        UrlConfigCacheManager.saveUrlConfigCache("main", mapOf("BS" to "https://www.brokerage.example"))
        UrlConfigCacheManager.saveUrlConfigCache("backup1", mapOf("BS" to "https://www.portal-backup1.example"))
        // A second save for main replaces its whole map; BS from the first save is absent in the
        // check below.
        UrlConfigCacheManager.saveUrlConfigCache("main", mapOf("QH" to "https://mcontent.quoteapi.example"))
        // The checks after this depend on the saved maps surviving a re-init.
        UrlConfigCacheManager.init(app) // as at the next start
        assertEquals(mapOf("QH" to "https://mcontent.quoteapi.example"), UrlConfigCacheManager.getCachedUrlConfig("main"))
        assertEquals("https://www.portal-backup1.example", UrlConfigCacheManager.getCachedUrlConfig("backup1")?.get("BS"))
        UrlConfigCacheManager.clear()
        // After clear no route has a map, backup1 included.
        assertNull(UrlConfigCacheManager.getCachedUrlConfig("backup1"))
    }

    @Test
    fun mainRouteTakesItsDomainsFromTheServerAndCachesThem() {
        // The stop in finally keeps a failing assertion from leaving the server running.
        val server = StubServer.start(Path.of("stubs/server/data"))
        try {
            UrlConfigCacheManager.init(app)
            runBlocking { UrlConfigCacheManager.clear() }
            // a test before this one in the same JVM may have fetched the routes already: start from none, as a new start does
            (com.dorravio.android.request.server.RouteDomainMapperHolder::class.java.getDeclaredField("routeDomainInfoList")
                .apply { isAccessible = true }.get(null) as MutableList<*>).clear()
            // The builder callback arrives asynchronously; the latch holds the test until it runs,
            // for up to 30 seconds.
            val ready = CountDownLatch(1)
            var quoteHost: String? = null
            ConnectionRoute.Main.prepareDomainRetrofitBuilder { builders ->
                quoteHost = builders[DomainType.QH]?.build()?.baseUrl()?.host
                ready.countDown()
            }
            assertTrue(ready.await(30, TimeUnit.SECONDS))
            assertEquals("quotese.quoteapi.example", quoteHost)
            // only a downloaded urlConfig is written to the cache, for the next start
            assertEquals("http://quotese.quoteapi.example", runBlocking { UrlConfigCacheManager.getCachedUrlConfig("main") }?.get("QH"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun cachedDomainsTakeThePlaceholderWhenTheConfigCannotBeFetched() {
        // no stand-in server runs, so the urlConfig fetch fails and the route falls back to its cache
        UrlConfigCacheManager.init(app)
        // The cached QH template has a %@ slot; the expected URL below shows it filled with www
        // and given a trailing slash.
        runBlocking { UrlConfigCacheManager.saveUrlConfigCache("main", mapOf("QH" to "http://%@.quoteapi.example")) }
        (RouteDomainMapperHolder::class.java.getDeclaredField("routeDomainInfoList")
            .apply { isAccessible = true }.get(null) as MutableList<*>).clear()
        // With the list emptied, get builds Main's info anew and can only fall back to the cache
        // saved above.
        val info = runBlocking { RouteDomainMapperHolder.get(ConnectionRoute.Main) }
        assertEquals("http://www.quoteapi.example/", info.domainTypeURLMapper[DomainType.QH])
    }
}
