/*
 * StcFast keys DLine and KLine, objects separate from StcSlowLineKey's.
 */
package chart.key

sealed interface StcFastLineKey : LineKey {
    object DLine : StcFastLineKey
    object KLine : StcFastLineKey
}
