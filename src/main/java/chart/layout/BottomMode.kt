/*
 * Marks a view clipped at its top, so only its lower part shows.
 */
package chart.layout

object BottomMode : ViewRelativeRange.Mode
