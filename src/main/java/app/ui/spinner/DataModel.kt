/*
 * Holds a spinner's items and the key of the preselected one.
 */
package app.ui.spinner

data class DataModel<T>(
    val dataList: List<T>,
    val defaultSelectedKey: String? = null
)
