/*
 * Parent for indicator data that exposes exactly four nullable lines, line1 to line4.
 */
package app.indicator.data

import chart.data2.TiLine
import chart.key.LineKey

sealed class QuadLineTiData<KEY : LineKey> : BaseTiData<KEY>() {
    abstract val line1: TiLine?
    abstract val line2: TiLine?
    abstract val line3: TiLine?
    abstract val line4: TiLine?
}
