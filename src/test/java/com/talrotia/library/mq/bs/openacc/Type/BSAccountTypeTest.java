package com.talrotia.library.mq.bs.openacc.Type;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The trade message shown under each account type on the account-opening form. */
@RunWith(RobolectricTestRunner.class)
public class BSAccountTypeTest {

    @Test
    public void bullionAndForexAccountsTellTheirOwnProduct() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Trade gold and silver.", BSAccountType.BULLION.getRemark(context));
        assertEquals("Trade foreign currencies.", BSAccountType.FOREX.getRemark(context));
    }
}
