package chart.layout

/**
 * Line colours a highlighted section may carry; the chart draws none of them yet (see
 * HighlightRangeRenderer), so a section holds null or an instance with no settings.
 */
class LineColorPair
