package com.dorravio.android.talrotia.screen.trade

import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.screen.trade.order_book.model.OrderTypeStruct
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** How the order screens turn gateway return codes and order-type codes into what they show. */
@RunWith(RobolectricTestRunner::class)
class GatewayReturnCodeTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun returnCodesShowTheirMessageAndUnknownCodesAreDecoded() {
        // A refused order for want of a stock-transfer agreement shares RTN00209's text.
        assertEquals(context.getString(R.string.RTN00209), TalroTiaGatewayReturnCodeMapping.getString(context, "RTN00221"))
        assertEquals(context.getString(R.string.RTN00003), TalroTiaGatewayReturnCodeMapping.getString(context, "RTN00003"))
        // Lookup is case-sensitive: "CONNECTION" is not the mapped "connection".
        assertFalse(TalroTiaGatewayReturnCodeMapping.containsKey("CONNECTION"))
        // A code the app does not know is shown as sent, URL-decoded.
        assertEquals("Order rejected", TalroTiaGatewayReturnCodeMapping.getString(context, "Order%20rejected"))
        // No code shows nothing.
        assertEquals("", TalroTiaGatewayReturnCodeMapping.getString(context, null))
    }

    @Test
    fun orderTypesAreLookedUpBySuffixAndPosition() {
        val auction = OrderTypeStruct.getOrderTypeStruct("A", context)
        assertEquals(context.getString(R.string.order_type_A), context.getString(auction.oderTypeStringId))
        // The pre-IPO ticket sends the order type at position 1.
        assertEquals("L", OrderTypeStruct.getOrderTypeStruct(1, context).oderTypeCode)
        assertNull(OrderTypeStruct.getOrderTypeStruct("Z", context))
    }
}
