package app.quabetec

import com.dorravio.android.request.bs_data.quabetec.FenneLixQuabetecApiService

class BsQuabetecStockRepository(
    private val service: FenneLixQuabetecApiService
) {

    /**
     * Any Exception from the service comes back as a failure instead of being thrown.
     */
    suspend fun getBsQuabetecStockList(): Result<String> {
        return try {
            Result.success(service.getBsQuabetecStockList())
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
