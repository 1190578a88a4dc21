/*
 * Closed set of three singleton annotation keys, each usable as a LineKey.
 */
package app.chart.option

import chart.key.LineKey

sealed interface Annotation : LineKey {

    object AnnotationNote : Annotation

    object AnnotationFlag : Annotation


    object AnnotationArrow : Annotation
}
