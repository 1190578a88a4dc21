package app.qualatra

import com.dorravio.android.request.bs_data.quabetec.FenneLixQuabetecApiService
import kotlin.coroutines.cancellation.CancellationException

class BsQuabetecStockRepository(
    private val apiService: FenneLixQuabetecApiService
) {

    /**
     * Any exception from the API call other than cancellation comes back as a failure result
     * instead of being thrown.
     */
    suspend fun getBsQuabetecStockList(): Result<String> {
        return try {
            val response = apiService.getBsQuabetecStockList()

            Result.success(response)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }


}
