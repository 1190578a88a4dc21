/*
 * Stores price bars keyed by a time value in insertion order, plus indicator series keyed by
 * indicator state, and serves them as per-field lists, single lookups and positions. Writers go
 * through updateData and setTiDataMap, while generateFilteredData derives a second instance
 * limited to chosen display times. Most methods are synchronized on the instance and wrap their
 * work in runCatching, so a failure becomes null or a fallback value.
 */
package chart.data2

import app.indicator.data.LineMapTiData
import app.indicator.state.IndicatorState2
import chart.time.DisplayTime
import com.talrotia.chart.library.data.OriginalChartValues
import java.util.Objects

class ChartData(
    // Key = updated time(long)
    _chartDataMap: LinkedHashMap<Long, OriginalChartValues> = linkedMapOf(),
    _tiDataMap: HashMap<IndicatorState2, LineMapTiData<*>> = hashMapOf()
) {
    val chartDataMap: LinkedHashMap<Long, OriginalChartValues> = _chartDataMap
    val tiDataMap: HashMap<IndicatorState2, LineMapTiData<*>> = _tiDataMap
    var dayWeekMonthUpdateCacheStruct: PriceBar = PriceBar()
        private set
    var prevSsVol: Long = 0
    var maxTransNo: Long = 0
    var maxTime: Long? = null
    val size get() = chartDataMap.size

    /**
     * The new maps are separate, so later puts or removals on either instance do not affect the
     * other, but the bar values, indicator data and price bar object are shared references.
     */
    @Synchronized
    fun copy() = ChartData(
        _chartDataMap = chartDataMap.toMutableMap() as LinkedHashMap<Long, OriginalChartValues>,
        _tiDataMap = tiDataMap.toMutableMap() as HashMap<IndicatorState2, LineMapTiData<*>>
    ).also {
        it.dayWeekMonthUpdateCacheStruct = dayWeekMonthUpdateCacheStruct
        it.prevSsVol = prevSsVol
        it.maxTransNo = maxTransNo
        it.maxTime = maxTime
    }

    /**
     * Equality compares both maps and the four tracked fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChartData) return false
        return chartDataMap == other.chartDataMap &&
            tiDataMap == other.tiDataMap &&
            dayWeekMonthUpdateCacheStruct == other.dayWeekMonthUpdateCacheStruct &&
            prevSsVol == other.prevSsVol &&
            maxTransNo == other.maxTransNo &&
            maxTime == other.maxTime
    }

    /**
     * With an empty list the result wraps the very same maps, so it reflects later writes, and its
     * four tracked fields start at their defaults; otherwise the result is null if any step
     * throws.
     */
    @Synchronized
    fun generateFilteredData(displayTimeList: List<DisplayTime>) = if (displayTimeList.isEmpty()) {
        ChartData(
            chartDataMap,
            tiDataMap
        )
    } else {
        runCatching {
            val filteredChartDataMap = LinkedHashMap<Long, OriginalChartValues>()
            val filteredTiDataMap = HashMap<IndicatorState2, LineMapTiData<*>>()
            val timeKeyList = displayTimeList.map { it.timeKey }
            // Keys follow displayTimeList order, and a time with no stored bar gets a value built
            // from the key alone, e.g. times 100 and 200 with only 100 stored give two entries,
            // the second created fresh.
            timeKeyList.forEach { key ->
                filteredChartDataMap[key] = chartDataMap[key] ?: OriginalChartValues(key)
            }
            tiDataMap.forEach { (tiState, data) ->
                filteredTiDataMap[tiState] = data.filterData(displayTimeList.map { it.timeKey })
            }
            ChartData(filteredChartDataMap, filteredTiDataMap)
        }.getOrNull()
    }

    @Synchronized
    fun getCloseList() = chartDataMap.map { it.value.close }

    @Synchronized
    fun getData(key: Long) = runCatching {
        chartDataMap[key]
    }.getOrNull()

    /**
     * indexOfFirst gives -1 when every entry is a placeholder or the map is empty.
     */
    @Synchronized
    fun getFirstRealDataIndex() = runCatching {
        chartDataMap.values
            .indexOfFirst { !it.isPlaceholder() }
    }.getOrDefault(0)

    @Synchronized
    fun getHighList() = chartDataMap.map { it.value.high }

    @Synchronized
    fun getKeys() = runCatching {
        chartDataMap.keys.toList()
    }.getOrNull() ?: emptyList()

    @Synchronized
    fun getLastData() = runCatching {
        chartDataMap.keys.lastOrNull()?.let { chartDataMap[it] }
    }.getOrNull()

    /**
     * Gives -1 when no real entry exists; size is returned only if the scan throws.
     */
    @Synchronized
    fun getLastRealDataIndex() = runCatching {
        chartDataMap.values
            .indexOfLast { !it.isPlaceholder() }
    }.getOrDefault(size)

    @Synchronized
    fun getLowList() = chartDataMap.map { it.value.low }

    @Synchronized
    fun getOpenList() = chartDataMap.map { it.value.open }

    @Synchronized
    fun getTiData(state: IndicatorState2) = runCatching {
        tiDataMap[state]
    }.getOrNull()

    @Synchronized
    fun getTimeIndex(key: Long) = runCatching {
        chartDataMap.keys.indexOf(key)
    }.getOrDefault(-1)

    @Synchronized
    fun getTimeList() = chartDataMap.map { it.key }

    @Synchronized
    fun getVolumeList() = chartDataMap.map { it.value.volume }

    override fun hashCode(): Int {
        return Objects.hash(
            chartDataMap,
            tiDataMap,
            dayWeekMonthUpdateCacheStruct,
            prevSsVol,
            maxTransNo,
            maxTime
        )
    }

    /**
     * Refills the existing map instead of replacing it, so any instance sharing this map, such as
     * the result of generateFilteredData with an empty list, sees the new entries.
     */
    @Synchronized
    fun setTiDataMap(map: HashMap<IndicatorState2, LineMapTiData<*>>) {
        tiDataMap.clear()
        tiDataMap.putAll(map)
    }

    override fun toString() = chartDataMap
        .map { (timeStamp, data) -> "$timeStamp $data" }
        .joinToString(separator = "\n")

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
        // Overwriting an existing key keeps its place in the order, while a new key is appended at
        // the end; key and time are stored separately, so they need not match.
        runCatching {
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

    /**
     * An index outside 0 until size falls back to the last entry, so -1 or 10 on a five-entry map
     * both give the fifth bar; an empty map gives null.
     */
    @Synchronized
    fun getData(index: Int) = runCatching {
        (chartDataMap.keys.toList().getOrNull(index))?.let { key ->
            chartDataMap[key] ?: getLastData()
        } ?: getLastData()
    }.getOrNull()
}
