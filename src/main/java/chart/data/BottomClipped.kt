/*
 * State ViewVisibility picks for a partly visible view whose local visible top isn't zero.
 */
package chart.data

object BottomClipped : ViewVisibility.VisibilityState
