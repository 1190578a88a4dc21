/*
 * Wraps the bond nominal list API call in a Result, turning any thrown Exception into a failure
 * instead of letting it propagate.
 */
package zentera

import com.dorravio.android.request.bs_data.bond.FenneLixBondApiService
import com.dorravio.android.request.bs_data.bond.model.BsBondNominalData

class BsBondNominalRepository(private val apiService: FenneLixBondApiService) {

    suspend fun getBsBondNominalList(): Result<List<BsBondNominalData>> = try {
        Result.success(apiService.getBsBondNominalList())
    } catch (e: Exception) {
        Result.failure(e)
    }
}
