/*
 * Defines ten singleton markers sharing one interface, so each can be passed wherever a
 * ChartStateMarker is expected.
 */
package app.chart.layer

/**
 * Has no members, so markers carry no data and are told apart by identity.
 */
interface ChartStateMarker {
    object StateMarkerA : ChartStateMarker
    object StateMarkerB : ChartStateMarker
    object StateMarkerC : ChartStateMarker
    object StateMarkerD : ChartStateMarker
    object StateMarkerE : ChartStateMarker
    object StateMarkerF : ChartStateMarker
    object StateMarkerG : ChartStateMarker
    object StateMarkerH : ChartStateMarker
    object StateMarkerI : ChartStateMarker
    object StateMarkerJ : ChartStateMarker
}
