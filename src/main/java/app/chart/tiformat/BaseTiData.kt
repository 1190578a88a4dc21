package app.chart.tiformat

/**
 * Adds no members to LineMap; subclasses fill the inherited lines map in their init blocks.
 */
abstract class BaseTiData<KEY> : LineMap<KEY>()
