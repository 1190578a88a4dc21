package callback

/**
 * Marks a view as one layer of a layered chart (grid, axis, main series, highlight, events, ...).
 */
interface ChartLayerListener
