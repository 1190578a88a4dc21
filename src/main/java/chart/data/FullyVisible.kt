/*
 * State ViewVisibility picks when the local visible height equals the view height.
 */
package chart.data

object FullyVisible : ViewVisibility.VisibilityState
