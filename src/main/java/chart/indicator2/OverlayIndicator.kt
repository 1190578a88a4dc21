package chart.indicator2

/**
 * ===== EBNF ===================================================================
 * OverlayIndicator = <TI:MA | TI:Bollinger Bands | TI:SAR >
 * ==============================================================================
 */
sealed class OverlayIndicator : IndicatorType()
