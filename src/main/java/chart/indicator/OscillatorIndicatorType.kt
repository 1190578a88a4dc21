/*
 * Sealed branch of IndicatorType extended by the oscillator indicator objects.
 */
package chart.indicator

sealed class OscillatorIndicatorType : IndicatorType()
