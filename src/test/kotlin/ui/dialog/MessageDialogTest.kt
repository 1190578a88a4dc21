/*
 * Tests that build the single-button dialog with
 * BaseMessageDialog.createSingleButtonMessageDialog, setting only the message in its trailing
 * block. One test checks the default title and button and that the button closes the dialog; the
 * other finishes the activity before show.
 */
package ui.dialog

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.dorravio.android.talrotia.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The one-button message dialog the app shows for notices and errors. */
@RunWith(RobolectricTestRunner::class)
class MessageDialogTest {

    @Test
    fun showsMessageWithConfirmButtonThatCloses() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = BaseMessageDialog.createSingleButtonMessageDialog(activity) {
            setMessage("Session expired")
        }
        dialog.show()
        assertTrue(dialog.isShowing)

        // No title given: the title block is hidden; no button text: it reads Confirm.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.layout_title)!!.visibility)
        assertEquals("Session expired", dialog.findViewById<TextView>(R.id.tv_message)!!.text.toString())
        val button = dialog.findViewById<TextView>(R.id.btn_confirm)!!
        // "Confirm" is the default text, since the block sets no button text.
        assertEquals("Confirm", button.text.toString())

        // A tap on the only button is enough to dismiss the dialog; no listener is set.
        button.performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun doesNotShowOverFinishingActivity() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val dialog = BaseMessageDialog.createSingleButtonMessageDialog(controller.get()) { setMessage("x") }
        // The activity is finishing but not destroyed when show() runs, and the dialog still does
        // not come up.
        controller.get().finish()
        dialog.show()
        assertFalse(dialog.isShowing)
    }
}
