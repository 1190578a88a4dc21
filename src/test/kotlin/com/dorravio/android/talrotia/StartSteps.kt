package com.dorravio.android.talrotia

import app.chart.AppInitializer
import com.dorravio.android.request.ApiRepositories
import login2.LoginSteps
import org.robolectric.RuntimeEnvironment

/**
 * The package-name check stays in force and ends the start on the blank page (StartTest), so job tests begin behind
 * it: [behindPackageCheck] does the start's steps that follow that check (settings, API repositories, static data),
 * after which a test opens MainActivity or its screen itself. Before them it loads the connection routes' domain maps
 * as every start does before that check (Welcome.initData): the process keeps those maps, and a test run earlier
 * without the stand-in leaves the built-in ones, whose hosts the stand-in does not serve. Run it with the stand-in
 * server started.
 */
object StartSteps {
    @JvmStatic
    fun behindPackageCheck() {
        LoginSteps.initRoutes()
        val app = RuntimeEnvironment.getApplication()
        AppInitializer.initSetting(app)
        ApiRepositories.init(app)
        AppInitializer.initData(app)
        Welcome.welcomeFinished = true
    }

    /** [behindPackageCheck], on a fresh start's menu: the market home (the menu last chosen is a static of the app). */
    @JvmStatic
    fun behindPackageCheckOnMarketHome() {
        behindPackageCheck()
        com.talrotia.library.android.ModuleManager.curMenuId = com.talrotia.library.android.ModuleManager.MERGER_QUOTE
    }
}
