package app.chart.option

/**
 * Sealed, so a when over Annotation covers these three.
 */
sealed interface Annotation : LineKey {

    object AnnotationNote : Annotation

    object AnnotationFlag : Annotation


    object AnnotationArrow : Annotation
}
