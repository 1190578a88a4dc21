/*
 * Merges live streaming price updates into a cached chart series that a ChartDataContainer holds
 * under a key. handleStreamingData routes minute intervals to integrateIntradayData, which folds
 * tick arrays into candles keyed by their start time. Every other interval goes to
 * updateDailyData, which accumulates PriceEntry fields into the chart data's day/week/month cache
 * and writes a single candle stamped with today's date. Both paths keep per-series state on the
 * chart data (maxTime, maxTransNo, prevSsVol), so repeated calls skip ticks and volume that were
 * already applied. Both return the container they were given and swallow any Throwable.
 */
package app.chart.stream

import chart.data2.ChartDataContainer
import chart.time.TimeZoneConfig
import app.chart2.ChartDataUtils
import com.talrotia.chart.library.data.OriginalChartValues
import com.talrotia.chart.library.data.config.Interval
import java.text.ParsePosition
import app.stock.PriceEntry

object StreamingDataIntegrator {
    
    @JvmField
    var httpLastTime: Long = 0L
    
    /**
     * 处理流数据集成
     * @param data 当前图表数据
     * @param key 图表数据键
     * @param code 股票代码
     * @param intervalField 周期字段
     * @param map 流数据
     * @param isFirstIntegration 是否首次集成
     * @return 更新后的图表数据
     */
    @JvmStatic
    fun handleStreamingData(
        data: ChartDataContainer,
        key: String,
        code: String,
        intervalField: String,
        map: Map<String, Any>,
        isFirstIntegration: Boolean
    ): ChartDataContainer {
        val intervalObj = Interval.getInterval(intervalField)
        
        // An unrecognised interval field gives a null interval, which takes the daily path.
        val resultData = if (intervalObj != null && intervalObj.isMin()) {
            integrateIntradayData(data, key, code, intervalField, map, isFirstIntegration)
        } else {
            updateDailyData(data, key, code, intervalField, map)
        }
        
        return resultData
    }

    /**
     * 设置HTTP最后时间
     * @param time 时间戳
     */
    @JvmStatic
    fun setHttpLastTime(time: Long) {
        httpLastTime = time
    }
    
    /**
     * 更新日线数据
     */
    fun updateDailyData(
        data: ChartDataContainer,
        key: String,
        code: String,
        intervalField: String,
        map: Map<String, Any>
    ): ChartDataContainer {
        val interval = Interval.getInterval(intervalField)
        val chartDataPair = data.getChartDataPair(key)
        
        if (chartDataPair == null) return data
        
        val chartData = chartDataPair.chartData
        chartData ?: return data
        
        try {
            // Because of erasure, as? only checks that the value is a List. A wrongly typed
            // element fails inside the loop below, and the catch absorbs it.
            val timeSharedMap = map[intervalField] as? List<PriceEntry>
            
            // Without a list for this interval, the chart data is re-added unchanged.
            if (timeSharedMap == null) {
                data.addData(key, chartData)
                return data
            }
            
            // 验证数据一致性
            if (data.code != code || data.interval != interval) {
                data.addData(key, chartData)
                return data
            }
            
            val timeZoneType = TimeZoneConfig.getTimeZoneType(code)
            // 获取当前日期
            val todayString = ChartDataUtils.getToday(code)
            if (todayString.isNullOrEmpty()) return data
            
            // 累积当前数据
            val dayWeekMonthUpdateCache = chartData.dayWeekMonthUpdateCacheStruct
            
            // The cache lives on chartData, so it carries over between calls. A zero field counts
            // as absent and keeps the cached value, and a later non-zero field overwrites an
            // earlier one. Volume only ever grows: entries with volume 500 and then 300 leave 500
            // in the cache.
            for (priceValue in timeSharedMap) {
                if (priceValue.transno != 0L) {
                    dayWeekMonthUpdateCache.transno = priceValue.transno
                }
                if (priceValue.close != 0.0) {
                    dayWeekMonthUpdateCache.close = priceValue.close
                }
                if (priceValue.high != 0.0) {
                    dayWeekMonthUpdateCache.high = priceValue.high
                }
                if (priceValue.low != 0.0) {
                    dayWeekMonthUpdateCache.low = priceValue.low
                }
                if (priceValue.open != 0.0) {
                    dayWeekMonthUpdateCache.open = priceValue.open
                }
                if (priceValue.volume > dayWeekMonthUpdateCache.volume) {
                    dayWeekMonthUpdateCache.volume = priceValue.volume
                }
            }
            
            val simpleDateFormat = timeZoneType.getSimpleDateFormat("yyyyMMdd")
            // If the date fails to parse, the method returns before transno is recorded, but the
            // cache has already been updated.
            val todayDate = simpleDateFormat.parse(todayString, ParsePosition(0)) ?: return data
            
            val timeGroupImpl = interval?.getTimeGrouper(timeZoneType)
            val chartDataMaxElement = chartData.getLastData()
            
            // Same group means today and the last candle fall into one bucket of the interval,
            // such as the same week. If interval is null, both group calls return null and compare
            // equal.
            if (chartDataMaxElement != null && 
                timeGroupImpl?.group(todayDate.time) == timeGroupImpl?.group(chartDataMaxElement.time)) {
                // 时间组相同，更新现有数据
                val ssVol = dayWeekMonthUpdateCache.volume
                // 成交量未超过上次记录的成交量时不更新
                if (ssVol > 0 && ssVol <= chartData.prevSsVol) return data
                // On the first merge the baseline equals the current volume, so no volume is
                // added. Example: the last candle has 1000, prevSsVol is 0 and ssVol is 400, which
                // gives 1000 + 400 - 400 = 1000. A later ssVol of 450 then gives 1000 + 450 - 400
                // = 1050.
                if (chartData.prevSsVol == 0L) {
                    chartData.prevSsVol = ssVol
                }
                val tempOpen = dayWeekMonthUpdateCache.open.toDouble()
                val tempHigh = dayWeekMonthUpdateCache.high.toDouble()
                val tempLow = dayWeekMonthUpdateCache.low.toDouble()
                val tempClose = dayWeekMonthUpdateCache.close.toDouble()
                
                if (tempOpen == 0.0 && tempHigh == 0.0 && tempLow == 0.0 && tempClose == 0.0) {
                    return data
                }
                
                // The existing open wins, high and low widen to include the cached values, and
                // close takes the cached value when it is positive.
                val open = if (chartDataMaxElement.open != 0.0) chartDataMaxElement.open else tempOpen
                val high = maxOf(chartDataMaxElement.high, tempHigh)
                val low = minOf(chartDataMaxElement.low, tempLow)
                val close = if (tempClose > 0) tempClose else chartDataMaxElement.close
                
                // If any price is zero, the candle is left as it was, but the transaction number
                // is still recorded.
                if (open == 0.0 || high == 0.0 || low == 0.0 || close == 0.0) {
                    chartData.maxTransNo = dayWeekMonthUpdateCache.transno
                    data.addData(key, chartData)
                    return data
                }
                
                val vol = chartDataMaxElement.volume
                val volume = vol + ssVol - chartData.prevSsVol
                // 移除最后一个不属于当日的数据
                chartData.getKeys().lastOrNull()?.takeIf { it != todayDate.time }?.let {
                    chartData.chartDataMap.remove(it)
                }
                
                // 更新数据及最大时间
                chartData.updateData(todayDate.time, todayDate.time, open, high, low, close, volume)
                chartData.prevSsVol = ssVol
                chartData.maxTime = todayDate.time
            } else {
                // 新的时间组
                val open = dayWeekMonthUpdateCache.open.toDouble()
                val high = dayWeekMonthUpdateCache.high.toDouble()
                val low = dayWeekMonthUpdateCache.low.toDouble()
                val close = dayWeekMonthUpdateCache.close.toDouble()
                val volume = dayWeekMonthUpdateCache.volume
                
                // 更新数据及最大时间
                if (open != 0.0 && high != 0.0 && low != 0.0 && close != 0.0) {
                    chartData.updateData(todayDate.time, todayDate.time, open, high, low, close, volume)
                    chartData.prevSsVol = dayWeekMonthUpdateCache.volume
                    chartData.maxTime = todayDate.time
                }
            }
            
            // Reached from both branches unless an early return fires. This stores the last
            // non-zero transaction number seen.
            chartData.maxTransNo = dayWeekMonthUpdateCache.transno
            data.addData(key, chartData)
        } catch (e: Throwable) {
            // 忽略错误
        }
        
        return data
    }
    
    /**
     * 集成分时数据
     */
    fun integrateIntradayData(
        data: ChartDataContainer,
        key: String,
        code: String,
        intervalField: String,
        map: Map<String, Any>,
        isFirstIntegration: Boolean
    ): ChartDataContainer {
        val interval = Interval.getInterval(intervalField)
        val chartDataPair = data.getChartDataPair(key)
        
        if (chartDataPair == null) return data
        
        val chartData = chartDataPair.chartData
        chartData ?: return data
        
        try {
            // Each map value is a string array read by position: [0] is parsed as the price, [1]
            // as volume, [4] as a "start|end" pair of times, and [5] as the transaction number.
            val httpTimeSharedMap = map[intervalField] as? List<Map<String, Array<String>>>
            
            if (httpTimeSharedMap == null || httpTimeSharedMap.isEmpty()) {
                return data
            }
            
            // 验证数据一致性
            if (data.interval != interval) {
                return data
            }
            
            val simpleDateFormat = interval!!.getTimeFormat(data.timeZoneType)
            
            var open = 0.0
            var high = 0.0
            var low = 0.0
            var close = 0.0
            var volume = 0L
            
            // 遍历逐笔数据
            for (timeSharedArr in httpTimeSharedMap) {
                for (entry in timeSharedArr) {
                    val newTimeSharedArr = entry.value
                    // The pipe is escaped because a bare "|" regex matches the empty string. "A|B"
                    // splits into two parts, and any other count drops the tick.
                    val originDateString = newTimeSharedArr[4].split("\\|".toRegex())
                    
                    if (originDateString.size != 2) continue
                    
                    val originDate = simpleDateFormat.parse(originDateString[0], ParsePosition(0))
                    // A time that fails to parse becomes 0, and the check below then skips the
                    // tick.
                    val originDateTimeStart = originDate?.time ?: 0L
                    
                    val updateDate = simpleDateFormat.parse(originDateString[1], ParsePosition(0))
                    val originDateTimeEnd = updateDate?.time ?: 0L
                    
                    if (originDateTimeStart == 0L || originDateTimeEnd == 0L) continue
                    
                    // The first tick seeds maxTime with its own end time. Ticks that end before
                    // maxTime are stale and are skipped. An equal end time passes, so updates
                    // within the current candle still apply.
                    val maxTime = chartData.maxTime ?: originDateTimeEnd.also { chartData.maxTime = it }
                    if (originDateTimeEnd < maxTime) continue
                    
                    // A missing or non-numeric transaction number becomes -1 and is never stored.
                    val unsignedTransno = newTimeSharedArr[5].toLongOrNull() ?: -1L
                    
                    // Ticks numbered at or below maxTransNo are skipped once a number above 0
                    // has been applied (a fresh ChartData holds 0). Unparseable (-1) numbers pass.
                    if (unsignedTransno >= 0 && unsignedTransno <= chartData.maxTransNo && chartData.maxTransNo > 0) continue
                    
                    // A price that is not numeric drops the tick, while a bad volume counts as 0.
                    val newClose = newTimeSharedArr[0].toDoubleOrNull() ?: continue
                    val newVolume = newTimeSharedArr[1].toLongOrNull() ?: 0L
                    
                    if (chartData.getKeys().contains(originDateTimeStart)) {
                        // 当前数据间隔包含这个时间戳；无数据时沿用上一笔的值
                        val existingData: OriginalChartValues? = chartData.getData(originDateTimeStart)
                        if (existingData != null) {
                            open = existingData.open
                            high = maxOf(existingData.high, newClose)
                            low = minOf(existingData.low, newClose)
                            close = newClose
                            // Example: existing volume 1200 and tick volume 50 stay at 1200 when
                            // this is the first integration and the tick ends at or before
                            // httpLastTime. Otherwise the result is 1250.
                            volume = existingData.volume + if (isFirstIntegration && originDateTimeEnd <= httpLastTime) {
                                0L
                            } else {
                                newVolume
                            }
                        }
                    } else {
                        // 新的时间戳
                        open = newClose
                        high = newClose
                        low = newClose
                        close = newClose
                        volume = newVolume
                    }
                    
                    // 如果interval不是1分钟，需要更新上一根蜡烛
                    if (interval !== Interval.MIN_1) {
                        val maxTimeSharedStamp = chartData.getKeys().lastOrNull().takeIf { it != originDateTimeStart }
                        if (maxTimeSharedStamp != null) {
                            chartData.getData(maxTimeSharedStamp)?.let { previousData ->
                                previousData.time = originDateTimeEnd
                            }
                        }
                    }
                    
                    // The candle is stored under its start time and carries the end time. maxTime
                    // then advances to that end.
                    chartData.updateData(originDateTimeStart, originDateTimeEnd, open, high, low, close, volume)
                    chartData.maxTime = originDateTimeEnd
                    if (unsignedTransno >= 0) chartData.maxTransNo = unsignedTransno
                }
            }
            
            // The chart data is re-added even when every tick was skipped.
            data.addData(key, chartData)
        } catch (e: Throwable) {
            // 忽略错误
        }
        
        return data
    }
}
