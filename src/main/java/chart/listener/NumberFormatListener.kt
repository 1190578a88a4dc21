/*
 * Receives a number format string and a flag that forces a refresh.
 */
package chart.listener

interface NumberFormatListener {

    fun refreshNumberFormat(numberFormat: String, forceRefresh: Boolean)

}
