/*
 * A Retrofit interface with one suspending GET call that returns the bond nominal entries as a
 * list of BsBondNominalData.
 */
package com.dorravio.android.request.bs_data.bond

import com.dorravio.android.request.bs_data.bond.model.BsBondNominalData
import retrofit2.http.GET

interface FenneLixBondApiService {
    /**
     * 获取债券标准本金列表
     */
    @GET("/bsmart.web/GetBondNominalList.aspx")
    suspend fun getBsBondNominalList(): List<BsBondNominalData>
}
