/*
 * Tests that build PlaceOrderConfirmDialog with its Builder and a Recorder as listener, check the
 * text views it fills, then tap its buttons. The recorder's list shows which listener method each
 * tap reached, with what arguments and in what order. One test places a new buy; the other makes a
 * change marked by setModify(true).
 */
package trade.ticket

import android.app.Activity
import android.widget.TextView
import com.dorravio.android.talrotia.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The order confirmation a ticket shows before it sends a new or changed order. */
@RunWith(RobolectricTestRunner::class)
class PlaceOrderConfirmDialogTest {

    /**
     * Each call is recorded as one string, so a single assertEquals checks order and arguments
     * together; triggerPrice is not recorded.
     */
    private class Recorder : PlaceOrderConfirmDialog.OrderActionListener {
        val calls = mutableListOf<String>()
        override fun onBack() {
            calls += "back"
        }
        override fun onSubmitNewOrder(bidAsk: String?, code: String?, orderType: String, price: Double, quantity: Int,
                                      goodTilDate: String, exchangeCode: String, condition: String, triggerPrice: String) {
            // goodTilDate and condition are quoted, so empty values show up as '' in the string.
            calls += "new $bidAsk $code $orderType $price $quantity '$goodTilDate' $exchangeCode '$condition'"
        }
        override fun onSubmitModifyOrder(refNumber: String?, code: String?, price: Double, quantity: Int) {
            calls += "modify $refNumber $code $price $quantity"
        }
    }

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun text(dialog: PlaceOrderConfirmDialog, id: Int) = dialog.findViewById<TextView>(id)!!.text.toString()

    @Test
    fun userReviewsABuyOrderAndConfirmsIt() {
        val recorder = Recorder()
        val dialog = PlaceOrderConfirmDialog.Builder(activity)
            .setBidAsk("B").setCode("700").setDisplayCode("00700").setName("TENCENT")
            .setCurrency("HKD").setPrice(350.2).setDisplayPrice("350.200")
            .setQuantity(200).setDisplayQuantity("200").setOrderType("E").setDisplayOrderType("Enhanced Limit")
            .setExchangeCode("HKEX").setGoodTilDate("").setDisplayAmount("70,040.00")
            .setActionListener(recorder).build()
        dialog.show()

        assertEquals(activity.getString(R.string.OrdTicket_Bid), text(dialog, R.id.bid_ask_text))
        assertEquals("00700 TENCENT", text(dialog, R.id.code_text))
        // The currency and a space come before the display strings: "HKD" and "350.200" give "HKD
        // 350.200".
        assertEquals("HKD 350.200", text(dialog, R.id.price_text))
        assertEquals("HKD 70,040.00", text(dialog, R.id.amount_text))
        assertEquals(activity.getString(R.string.com_talrotia_confirm_trade), text(dialog, R.id.confirm_button))

        // Cancel is tapped before Confirm, and both are recorded, so the cancel tap does not stop
        // the confirm from reaching the listener.
        dialog.findViewById<TextView>(R.id.cancel_button)!!.performClick()
        dialog.findViewById<TextView>(R.id.confirm_button)!!.performClick()
        // The listener gets the raw values ("700", 350.2) rather than the display ones ("00700",
        // "350.200"); condition was never set and is empty.
        assertEquals(listOf("back", "new B 700 E 350.2 200 '' HKEX ''"), recorder.calls)
    }

    @Test
    fun aChangedOrderWithoutAmountSendsOnlyTheChange() {
        val recorder = Recorder()
        // With setModify(true) and a reference number, confirm calls onSubmitModifyOrder instead
        // of onSubmitNewOrder.
        val dialog = PlaceOrderConfirmDialog.Builder(activity)
            .setModify(true).setModifyRefNumber("R000012").setBidAsk("S").setCode("5").setDisplayCode("00005")
            .setPrice(60.5).setDisplayPrice("60.500").setQuantity(400).setDisplayQuantity("400")
            .setActionListener(recorder).build()
        dialog.show()

        // Without a currency or an amount the price has no prefix and the amount shows "--".
        assertEquals("60.500", text(dialog, R.id.price_text))
        assertEquals("--", text(dialog, R.id.amount_text))
        assertEquals(activity.getString(R.string.com_talrotia_confirm_modify), text(dialog, R.id.confirm_button))
        dialog.findViewById<TextView>(R.id.confirm_button)!!.performClick()
        assertEquals(listOf("modify R000012 5 60.5 400"), recorder.calls)
        // Unlike Cancel, Confirm leaves the dialog showing.
        assertTrue(dialog.isShowing)
    }
}
