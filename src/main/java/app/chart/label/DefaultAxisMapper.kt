/*
 * An AxisMapper with reversed off, so the value range's minimum maps to the start of the pixel
 * range.
 */
package app.chart.label

class DefaultAxisMapper : AxisMapper(false)
