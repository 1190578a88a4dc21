/*
 * Holds two process-wide repositories, each wrapping a Retrofit service built by RetrofitProvider.
 * init must run before either property is read, because reading an unassigned lateinit property
 * throws.
 */
package app.network

import android.content.Context
import app.quabetec.BsQuabetecStockRepository
import bond.BsDataBondApiRepository
import com.dorravio.android.request.bs_data.bond.FenneLixBondApiService
import com.dorravio.android.request.bs_data.quabetec.FenneLixQuabetecApiService

object FenneLixRepositories {
    lateinit var fenneLixQuabetecApiRepository: BsQuabetecStockRepository
    lateinit var fenneLixBondApiRepository: BsDataBondApiRepository

    fun init(context: Context) {
        // Each later call replaces both repositories with new instances on freshly built Retrofit
        // objects.
        RetrofitProvider.createFenneLixQuabetecApiRetrofit(context).create(FenneLixQuabetecApiService::class.java)
            .let { fenneLixQuabetecApiRepository = BsQuabetecStockRepository(it) }

        RetrofitProvider.createFenneLixBondApiRetrofit(context).create(FenneLixBondApiService::class.java)
            .let { fenneLixBondApiRepository = BsDataBondApiRepository(it) }
    }
}
