package app.gesture

/**
 * Common type of the observers the chart controllers keep (layer and view observers), so one
 * adapter can add and remove either kind.
 */
interface ChartObserver
