/*
 * Builds a fixed table of six interval code and limit pairs for chart requests once per instance.
 * The market and whether the instrument is an index decide the entries. Callers read the table by
 * position in their request queue.
 */
package com.dorravio.android.talrotia.screen.quote.parts.chart

class QuoteChartRequestParam(
    isIndex: Boolean = false,
    stockMarket: StockMarket = StockMarket.HK
) {
    private val requestParams: List<Pair<String, Int>>

    enum class StockMarket {
        HK, ASHARE, US
    }

    init {
        val intradayI1 = when (stockMarket) {
            StockMarket.HK -> "I1"
            StockMarket.ASHARE -> "I1A"
            StockMarket.US -> "I1US"
        }
        val intradayI5 = when (stockMarket) {
            StockMarket.HK -> "I5"
            StockMarket.ASHARE -> "I5A"
            StockMarket.US -> "I5US"
        }
        val maxAllowLimitRatio = when (stockMarket) {
            StockMarket.HK -> 330
            StockMarket.ASHARE -> 240
            StockMarket.US -> 1200
        }

        // Entries 0 and 1 depend only on the market. Entries 2 to 5 use the same codes for indices
        // in every market, and other instruments get a US suffix in the US market. Example: a US
        // stock gives I1US with 1200, then I5US with 1201; an HK stock gives I1 with 400, then I5
        // with 331.
        requestParams = listOf<Pair<String, Int>>(
            intradayI1 to (if (stockMarket == StockMarket.US) 1200 else 400),
            intradayI5 to maxAllowLimitRatio+1,
            (if (isIndex) "I103" else {
                if (stockMarket == StockMarket.US) "I100US" else "I100"
            }) to 66,
            (if (isIndex) "I104" else {
                if (stockMarket == StockMarket.US) "I101US" else "I101"
            }) to 53,
            (if (isIndex) "I105" else {
                if (stockMarket == StockMarket.US) "I102US" else "I102"
            }) to 60,
            (if (isIndex) "I107" else {
                if (stockMarket == StockMarket.US) "I106US" else "I106"
            })  to 480,
        )
    }

    /**
     * Any position outside 0 to 5 throws IndexOutOfBoundsException, here and in getLimit.
     */
    fun getInterval(indexOfRequestQueue: Int): String {
        return requestParams[indexOfRequestQueue].first
    }

    fun getLimit(indexOfRequestQueue: Int): Int {
        return requestParams[indexOfRequestQueue].second
    }


}
