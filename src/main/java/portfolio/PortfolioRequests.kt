/*
 * Sends watchlist-portfolio requests: adding a stock, removing a stock, and fetching the code list
 * for a portfolio id and user id. Each method builds the API service from the gateway Retrofit
 * instance obtained for the context. It then passes the resulting call to APIUtil.defaultEnqueue
 * along with the caller's callback, which receives the response as a String. The methods are
 * @JvmStatic, so Java can call them without going through INSTANCE.
 */
package portfolio

import android.content.Context
import app.request.util.APIUtil
import com.dorravio.android.request.ResponseCallback
import com.dorravio.android.request.RetrofitProvider
import com.dorravio.android.request.watchlist_portfolio.WatchlistPortfolioAPI

object PortfolioRequests {

    @JvmStatic
    fun requestAddPortfolio(
        context: Context,
        requestListener: ResponseCallback<String>,
        pid: String,
        uid: String,
        stock: String
    ) {
        // A new service proxy is created on every call, and nothing is cached here.
        APIUtil.defaultEnqueue(
            RetrofitProvider.getGateway2Retrofit(context)
                .create(WatchlistPortfolioAPI::class.java)
                .requestAddPortfolio(pid, uid, stock),
            requestListener
        )
    }

    @JvmStatic
    fun requestDeletePortfolio(
        context: Context,
        requestListener: ResponseCallback<String>,
        pid: String,
        uid: String,
        stock: String
    ) {
        APIUtil.defaultEnqueue(
            RetrofitProvider.getGateway2Retrofit(context)
                .create(WatchlistPortfolioAPI::class.java)
                .requestDeletePortfolio(pid, uid, stock),
            requestListener
        )
    }

    @JvmStatic
    fun requestPortfolioCodeList(
        context: Context,
        requestListener: ResponseCallback<String>,
        pid: String,
        uid: String
    ) {
        APIUtil.defaultEnqueue(
            RetrofitProvider.getGateway2Retrofit(context)
                .create(WatchlistPortfolioAPI::class.java)
                .requestPortfolioCodeList(pid, uid),
            requestListener
        )
    }
}
