/*
 * Concrete layer controller using ChartLayerBase unchanged with the base observer type.
 */
package app.gesture

class ChartLayerController : ChartLayerBase<ChartLayerBase.ChartLayerObserver>()
