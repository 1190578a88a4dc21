/*
 * Sealed branch of IndicatorType extended by the overlay indicator objects.
 */
package chart.indicator

sealed class OverlayIndicatorType : IndicatorType()
