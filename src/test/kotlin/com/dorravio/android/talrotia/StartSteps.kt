package com.dorravio.android.talrotia

import android.content.Context
import app.chart.AppInitializer
import app.fennelix.BsBondNominalDataUtil
import app.ipo.ListedIpoCache
import com.dorravio.android.request.ApiRepositories
import com.dorravio.android.talrotia.login.enterprise.EnterpriseLoginUtil
import com.dorravio.android.talrotia.util.DeviceInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import login2.LoginSteps
import org.robolectric.RuntimeEnvironment

/**
 * The package-name check stays in force and ends the start on the blank page (StartTest), so job tests begin behind
 * it: [behindPackageCheck] does the start's steps that follow that check up to its requests (settings, the device id
 * check, API repositories, static data), after which a test opens MainActivity or its screen itself;
 * [behindPackageCheckToMain] does all the steps that follow it, in Welcome.onCreateContinue's order and through its
 * calls, up to Welcome opening MainActivity. Before them it loads the connection routes' domain maps as every start
 * does before that check (Welcome.initData): the process keeps those maps, and a test run earlier without the
 * stand-in leaves the built-in ones, whose hosts the stand-in does not serve. Run it with the stand-in server started.
 */
object StartSteps {
    @JvmStatic
    fun behindPackageCheck() {
        settingsAndData(RuntimeEnvironment.getApplication())
        Welcome.welcomeFinished = true
    }

    /** [behindPackageCheck], on a fresh start's menu: the market home (the menu last chosen is a static of the app). */
    @JvmStatic
    fun behindPackageCheckOnMarketHome() {
        behindPackageCheck()
        com.talrotia.library.android.ModuleManager.curMenuId = com.talrotia.library.android.ModuleManager.MERGER_QUOTE
    }

    /**
     * The start behind the check on [welcome], the launched start screen: [behindPackageCheck]'s steps, the domain
     * (GetDomain), listed IPO and bond list requests, then the enterprise check, whose end runs
     * Welcome.continueAppStart (colour default, topic migration, root check) and opens MainActivity. The main looper
     * must run until it opens.
     */
    @JvmStatic
    fun behindPackageCheckToMain(welcome: Welcome) {
        settingsAndData(welcome)
        val io = CoroutineScope(Dispatchers.IO)
        io.launch { welcome.requestDomain {} }
        io.launch { ListedIpoCache.refreshListedIpoCache() }
        io.launch { BsBondNominalDataUtil.initBsBondNominalData() }
        EnterpriseLoginUtil.startChecking(welcome) { io.launch { welcome.continueAppStart() } }
    }

    private fun settingsAndData(context: Context) {
        LoginSteps.initRoutes()
        AppInitializer.initSetting(context)
        // a first start: the check stores the device's id and finds it unchanged, so no user binding is wiped
        DeviceInfo.startDeviceSecureUUIDChecking(context)
        ApiRepositories.init(context.applicationContext)
        AppInitializer.initData(context)
    }
}
