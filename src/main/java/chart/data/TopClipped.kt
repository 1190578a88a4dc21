/*
 * State ViewVisibility picks for a partly visible view whose local visible top is zero.
 */
package chart.data

object TopClipped : ViewVisibility.VisibilityState
