/*
 * Enumerates the open, high, low, close and volume columns.
 */
package com.talrotia.library.chart_lib.formatters

enum class Column {
        OPEN,
        HIGH,
        LOW,
        CLOSE,
        VOLUME,
    }
