/*
 * Internal three-valued status (UP, DOWN or DEFAULT), visible only inside this module.
 */
package com.talrotia.chart.library.main.light_weight_chart

internal enum class LightweightDralaNixStatus {
    UP,
    DOWN,
    DEFAULT
}
