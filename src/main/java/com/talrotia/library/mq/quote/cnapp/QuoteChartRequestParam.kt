/*
 * Builds a fixed table of six interval codes at construction, each paired with a data point limit.
 * The code and limit are chosen by market and by whether the instrument is an index. Callers read
 * the table by position through getInterval and getLimit.
 */
package com.talrotia.library.mq.quote.cnapp

class QuoteChartRequestParam(isIndex: Boolean = false, market: StockMarket = StockMarket.HK) {

    enum class StockMarket {
        HK, ASHARE, US
    }

    // interval code paired with the number of data points to request
    private val intervalLimits: List<Pair<String, Int>>

    init {
        intervalLimits = listOf(
            Pair(when(market) {
                StockMarket.HK -> "I1"
                StockMarket.ASHARE -> "I1A"
                StockMarket.US -> "I1US"
            }, if (market == StockMarket.US) 1200 else 400),

            Pair(when (market) {
                StockMarket.HK -> "I5"
                StockMarket.ASHARE -> "I5A"
                StockMarket.US -> "I5US"
            }, when (market) {
                StockMarket.HK -> 330
                StockMarket.ASHARE -> 240
                StockMarket.US -> 1200
            } + 1),

            Pair(when(isIndex) {
                true -> "I103"
                else -> when(market) {
                    StockMarket.US -> "I100US"
                    else -> "I100"
                }
            }, 66),
            Pair(when(isIndex) {
                true -> "I104"
                else -> when(market) {
                    StockMarket.US -> "I101US"
                    else -> "I101"
                }
            }, 53),
            Pair(when(isIndex) {
                true -> "I105"
                else -> when(market) {
                    StockMarket.US -> "I102US"
                    else -> "I102"
                }
            }, 60),
            Pair(when(isIndex) {
                true -> "I107"
                else -> when(market) {
                    StockMarket.US -> "I106US"
                    else -> "I106"
                }
            }, 480),
        )
    }

    /**
     * Valid positions are 0 to 5; any other index throws IndexOutOfBoundsException.
     */
    fun getInterval(index: Int): String {
        return intervalLimits[index].first
    }

    fun getLimit(index: Int): Int {
        return intervalLimits[index].second
    }
}
