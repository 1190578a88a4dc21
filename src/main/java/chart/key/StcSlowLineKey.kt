/*
 * StcSlow keys DLine and KLine, objects separate from StcFastLineKey's.
 */
package chart.key

sealed interface StcSlowLineKey : LineKey {
    object DLine : StcSlowLineKey
    object KLine : StcSlowLineKey
}
