package app.quabetec

import com.dorravio.android.request.bs_data.quabetec.FenneLixQuabetecApiService
import kotlin.coroutines.cancellation.CancellationException

class BsQuabetecStockRepository(
    private val service: FenneLixQuabetecApiService
) {

    /**
     * Any Exception from the service other than cancellation comes back as a failure instead of being thrown.
     */
    suspend fun getBsQuabetecStockList(): Result<String> {
        return try {
            Result.success(service.getBsQuabetecStockList())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
