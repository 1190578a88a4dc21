/*
 * Checks that a spinner adapter with the nothing-selected row enabled puts a header row at
 * position 0, so the count grows by one and items shift down. The header's item is null, and item
 * rows show the subclass's text.
 */
package app.ui

import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The selection lists of the cash and transfer forms: a "Please select" row before the items. */
@RunWith(RobolectricTestRunner::class)
class ModelSpinnerAdapterTest {

    /**
     * Turns the header row on and builds each item's label as "A/C " plus the item.
     */
    private class Accounts : ModelSpinnerAdapter<String>() {
        override fun shouldNothingSelectEnable() = true
        override fun onCreateTextForView(item: String) = "A/C $item"
    }

    @Test
    fun headerRowComesFirstAndItemsShiftByOne() {
        val adapter = Accounts().apply { updateDataChanged(listOf("001", "002")) }
        val parent = FrameLayout(RuntimeEnvironment.getApplication())

        // Two items plus the header row give 3, and position 2 holds the second item, "002".
        assertEquals(3, adapter.count)
        assertNull(adapter.getItem(0))
        assertEquals("002", adapter.getItem(2))
        assertEquals("Please select", (adapter.getView(0, null, parent) as TextView).text.toString())
        assertEquals("A/C 001", (adapter.getView(1, null, parent) as TextView).text.toString())
    }
}
