/*
 * Gives a renderer read access to the data it draws.
 */
package app.chart.drawer

interface DrawerDataProvider<T> {
    val drawerData: T
}
