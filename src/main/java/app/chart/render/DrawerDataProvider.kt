/*
 * Exposes the data of type T that an implementing drawer renders.
 */
package app.chart.render

interface DrawerDataProvider<T> {

    /**
     * 繪制所用的數據
     */
    val drawerData: T

}
