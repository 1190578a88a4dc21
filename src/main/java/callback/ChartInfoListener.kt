package callback

/**
 * Marks an indicator layer that builds its default TI data through
 * [chart.callback.ChartStateMapper.toDataState].
 */
interface ChartInfoListener
