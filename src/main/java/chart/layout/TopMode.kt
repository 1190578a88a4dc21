/*
 * Marks a view whose top is visible but whose bottom is clipped.
 */
package chart.layout

object TopMode : ViewRelativeRange.Mode
