/*
 * Closed set of ROC line keys holding the single Roc object.
 */
package chart.key

sealed interface ROCLineKey : LineKey {
    object Roc : ROCLineKey
}
