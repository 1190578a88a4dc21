/*
 * Subclass of AxisMapper that passes true to its constructor and adds nothing else.
 */
package app.chart.label

class EnabledFlag: AxisMapper(true)
