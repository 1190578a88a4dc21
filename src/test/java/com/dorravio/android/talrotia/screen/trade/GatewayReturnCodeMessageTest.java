package com.dorravio.android.talrotia.screen.trade;

import android.content.res.Resources;

import com.dorravio.android.talrotia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The message an order ticket, the order status list and the trade history show for a gateway
 * answer's returnCode/errorCode (TalroTiaGatewayReturnCodeMapping.getString).
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayReturnCodeMessageTest {

    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void mappedCodesShowTheirTextAndRtn00221SharesRtn00209s() {
        assertEquals(res.getString(R.string.RTN00002), TalroTiaGatewayReturnCodeMapping.getString(res, "RTN00002"));
        assertEquals(res.getString(R.string.RTN00209), TalroTiaGatewayReturnCodeMapping.getString(res, "RTN00221"));
        assertEquals(res.getString(R.string.RTN_TIMEOUT), TalroTiaGatewayReturnCodeMapping.getString(res, "timeout"));
    }

    @Test
    public void unmappedCodesShowTheDecodedTextAndNullShowsNothing() {
        // The gateway may answer a plain, URL-encoded message instead of a code.
        assertEquals("Price not on the spread table", TalroTiaGatewayReturnCodeMapping.getString(res, "Price%20not%20on%20the%20spread%20table"));
        // The lookup is case-sensitive: "TIMEOUT" is no code.
        assertEquals("TIMEOUT", TalroTiaGatewayReturnCodeMapping.getString(res, "TIMEOUT"));
        assertEquals("", TalroTiaGatewayReturnCodeMapping.getString(res, null));
    }
}
