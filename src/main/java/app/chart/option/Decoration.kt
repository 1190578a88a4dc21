/*
 * Closed set of four singleton decoration keys; being sealed, a when over them can be exhaustive.
 */
package app.chart.option

import chart.key.LineKey

sealed interface Decoration : LineKey {

    object DecorationShadow : Decoration

    object DecorationOutline : Decoration


    object DecorationFill : Decoration


    object DecorationGlow : Decoration
}
