/*
 * Stores one series of OHLCV bars under Long time keys in insertion order, alongside line data for
 * each indicator state, and builds filtered copies of both for a list of display times. Nearly
 * every method is @Synchronized on the instance. Most of them wrap their work in runCatching, so a
 * failure gives null, an empty list or a fallback index instead of an exception.
 */
package chart.data

import app.chart.time.DisplayTime
import app.indicator.data.LineMapTiData
import app.indicator.state.IndicatorState2
import chart.data2.PriceBar
import com.talrotia.chart.library.data.OriginalChartValues
import java.util.Objects

class ChartData(
    private val _chartDataMap: LinkedHashMap<Long, OriginalChartValues> = LinkedHashMap(),
    private val _tiDataMap: HashMap<IndicatorState2, LineMapTiData<*>> = HashMap(),
) {
    val chartDataMap: LinkedHashMap<Long, OriginalChartValues>
        get() = _chartDataMap
    val tiDataMap: HashMap<IndicatorState2, LineMapTiData<*>>
        get() = _tiDataMap

    var dayWeekMonthUpdateCacheStruct = PriceBar()
    var prevSsVol: Long = 0
    var maxTransNo: Long = 0
    var maxTime: Long? = null

    /**
     * The two maps are copied into new LinkedHashMaps, but the bar values, the indicator data and
     * the PriceBar are the same objects as in the source.
     */
    @Synchronized
    fun copy() = ChartData(
        LinkedHashMap(chartDataMap),
        LinkedHashMap(tiDataMap)
    ).apply {
        dayWeekMonthUpdateCacheStruct = this@ChartData.dayWeekMonthUpdateCacheStruct
        prevSsVol = this@ChartData.prevSsVol
        maxTransNo = this@ChartData.maxTransNo
        maxTime = this@ChartData.maxTime
    }

    override fun equals(other: Any?) = this === other || (other is ChartData &&
        chartDataMap == other.chartDataMap && tiDataMap == other.tiDataMap &&
        dayWeekMonthUpdateCacheStruct == other.dayWeekMonthUpdateCacheStruct &&
        prevSsVol == other.prevSsVol && maxTransNo == other.maxTransNo && maxTime == other.maxTime)

    /**
     * An empty list gives a new ChartData backed by these same two maps, so later updateData calls
     * show up in both. Otherwise the result holds exactly the display keys, in list order. With
     * stored keys 100 and 200 and display keys 200 and 300, it gets the stored bar for 200 and a
     * new OriginalChartValues(300), and key 100 is dropped. Any exception gives null.
     */
    @Synchronized
    fun generateFilteredData(displayTimeList: List<DisplayTime>): ChartData? = if (displayTimeList.isEmpty()) ChartData(
        chartDataMap, tiDataMap
    )
    else
        kotlin.runCatching {
            val newChartDataMap = LinkedHashMap<Long, OriginalChartValues>()
            val newTiDataMap = HashMap<IndicatorState2, LineMapTiData<*>>()
            val times = displayTimeList.map {
                it.timeKey
            }
            times.forEach {
                val value = chartDataMap[it] ?: OriginalChartValues(it)
                newChartDataMap[it] = value
            }
            tiDataMap.forEach { (state, data) ->
                newTiDataMap[state] = data.filterData(displayTimeList.map { it.timeKey })
            }

            ChartData(newChartDataMap, newTiDataMap)
        }.getOrNull()

    @Synchronized
    fun getCloseList() = chartDataMap.values.map { it.close }

    @Synchronized
    fun getData(key: Long) = kotlin.runCatching {
        chartDataMap[key]
    }.getOrNull()

    /**
     * An index past the end of the key list, or a key holding null, falls back to the last bar
     * instead of returning null.
     */
    @Synchronized
    fun getData(index: Int): OriginalChartValues? = kotlin.runCatching {
        val key = chartDataMap.keys.toList().getOrNull(index)
        if (key != null) {
            chartDataMap[key] ?: getLastData()
        } else
            getLastData()
    }.getOrNull()

    /**
     * indexOfFirst gives -1 when the map is empty or every bar is a placeholder; the 0 fallback
     * applies only if the scan throws.
     */
    @Synchronized
    fun getFirstRealDataIndex() = kotlin.runCatching {
        chartDataMap.values.indexOfFirst { !it.isPlaceholder() }
    }.getOrNull() ?: 0

    @Synchronized
    fun getHighList() = chartDataMap.values.map { it.high }

    @Synchronized
    fun getKeys() = kotlin.runCatching {
        chartDataMap.keys.toList()
    }.getOrNull()?: emptyList()

    @Synchronized
    fun getLastData() = kotlin.runCatching {
        chartDataMap.keys.lastOrNull()?.let {
            chartDataMap[it]
        }
    }.getOrNull()

    /**
     * Mirrors getFirstRealDataIndex from the end: -1 when no real bar exists, and getSize() only
     * on an exception.
     */
    @Synchronized
    fun getLastRealDataIndex() = kotlin.runCatching {
        chartDataMap.values.indexOfLast { !it.isPlaceholder() }
    }.getOrNull() ?: getSize()

    @Synchronized
    fun getLowList() = chartDataMap.values.map { it.low }

    @Synchronized
    fun getOpenList() = chartDataMap.values.map { it.open }

    /**
     * Unlike the methods around it, this reads the size without taking the lock.
     */
    fun getSize() = chartDataMap.size

    @Synchronized
    fun getTiData(state: IndicatorState2) = kotlin.runCatching {
        tiDataMap[state]
    }.getOrNull()

    @Synchronized
    fun getTimeIndex(key: Long) = kotlin.runCatching {
        chartDataMap.keys.indexOf(key)
    }.getOrNull() ?: -1

    @Synchronized
    fun getTimeList() = chartDataMap.keys.toList()

    @Synchronized
    fun getVolumeList() = chartDataMap.values.map { it.volume }

    override fun hashCode() = Objects.hash(
        chartDataMap,
        tiDataMap,
        dayWeekMonthUpdateCacheStruct,
        prevSsVol,
        maxTransNo,
        maxTime,
    )

    @Synchronized
    fun setTiDataMap(map: HashMap<IndicatorState2, LineMapTiData<*>>) {
        _tiDataMap.clear()
        _tiDataMap.putAll(map)
    }

    /**
     * Writing an existing key replaces its bar but keeps its position; a new key is appended at
     * the end of the iteration order whatever its time value.
     */
    @Synchronized
    fun updateData(
        key: Long,
        time: Long,
        open: Double,
        high: Double,
        low: Double,
        close: Double,
        volume: Long
    ) {
        kotlin.runCatching {
            chartDataMap[key] = OriginalChartValues(
                _time = time,
                open = open,
                high = high,
                low = low,
                close = close,
                volume = volume
            )
        }
    }

    override fun toString(): String = chartDataMap.entries.joinToString("\n") { "${it.key} ${it.value}" }
}
