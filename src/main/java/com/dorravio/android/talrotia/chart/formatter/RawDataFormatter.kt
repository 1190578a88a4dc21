/*
 * Declares a nested enum naming five columns: open, high, low, close and volume.
 */
package com.dorravio.android.talrotia.chart.formatter

class RawDataFormatter {

    enum class Column {
        OPEN, HIGH, LOW, CLOSE, VOLUME
    }
}
