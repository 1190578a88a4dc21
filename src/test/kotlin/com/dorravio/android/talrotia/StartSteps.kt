package com.dorravio.android.talrotia

import app.chart.AppInitializer
import com.dorravio.android.request.ApiRepositories
import org.robolectric.RuntimeEnvironment

/**
 * The package-name check stays in force and ends the start on the blank page (StartTest), so job tests begin behind
 * it: [behindPackageCheck] does the start's steps that follow that check (settings, API repositories, static data),
 * after which a test opens MainActivity or its screen itself.
 */
object StartSteps {
    @JvmStatic
    fun behindPackageCheck() {
        val app = RuntimeEnvironment.getApplication()
        AppInitializer.initSetting(app)
        ApiRepositories.init(app)
        AppInitializer.initData(app)
        Welcome.welcomeFinished = true
    }
}
