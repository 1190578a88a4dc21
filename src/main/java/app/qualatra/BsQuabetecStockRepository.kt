package app.qualatra

import com.dorravio.android.request.bs_data.quabetec.FenneLixQuabetecApiService

class BsQuabetecStockRepository(
    private val apiService: FenneLixQuabetecApiService
) {

    /**
     * Any exception from the API call, cancellation included, comes back as a failure result
     * instead of being thrown.
     */
    suspend fun getBsQuabetecStockList(): Result<String> {
        return try {
            val response = apiService.getBsQuabetecStockList()

            Result.success(response)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }


}
