package callback

/**
 * Marks a chart layer whose drawn data is refreshed from the chart's layer data (the data layers).
 */
interface LayerRefreshListener
