/*
 * Defines five fixed column keys for open, high, low, close and volume.
 */
package com.dorravio.android.talrotia.chart.formatter

enum class Column {
    /**
     * Declaration order sets each constant's ordinal, so reordering changes those values.
     */
    OPEN, HIGH, LOW, CLOSE, VOLUME,
}
