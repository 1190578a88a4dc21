package app.chart.drawer

import android.content.Context

/**
 * 需要被帶入資料的繪圖物件
 */
abstract class DataChartRenderer<T>(context: Context) : BaseChartRenderer(context), DrawerDataProvider<T>
