/*
 * Holds two app-wide repositories, each wrapping a Retrofit service built by RetrofitProvider from
 * a Context, so init must run before either property is read.
 */
package com.dorravio.android.request

import android.content.Context
import zentera.BsBondNominalRepository
import com.dorravio.android.request.bs_data.bond.FenneLixBondApiService
import com.dorravio.android.request.bs_data.quabetec.FenneLixQuabetecApiService
import app.qualatra.BsQuabetecStockRepository

object ApiRepositories {

    lateinit var fenneLixQuabetecApiRepository: BsQuabetecStockRepository
    lateinit var fenneLixBondApiRepository: BsBondNominalRepository

    /**
     * Reading either lateinit property before this call throws
     * UninitializedPropertyAccessException, and calling it again replaces both instances.
     */
    fun init(context: Context) {
        val retrofitProvider = RetrofitProvider
        fenneLixQuabetecApiRepository = retrofitProvider.createFenneLixQuabetecApiRetrofit(context)
            .create(FenneLixQuabetecApiService::class.java)
            .let {
                BsQuabetecStockRepository(it)
            }
        fenneLixBondApiRepository = retrofitProvider.createFenneLixBondApiRetrofit(context)
            .create(FenneLixBondApiService::class.java)
            .let {
                BsBondNominalRepository(it)
            }
    }
}
