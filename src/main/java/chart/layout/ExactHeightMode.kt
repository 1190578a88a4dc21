/*
 * Marks a view whose locally visible height equals its full height.
 */
package chart.layout

object ExactHeightMode : ViewRelativeRange.Mode
