/*
 * An AxisMapper that keeps the default, unreversed value order.
 */
package app.highlight

class XAxisMapper : AxisMapper() {
}
