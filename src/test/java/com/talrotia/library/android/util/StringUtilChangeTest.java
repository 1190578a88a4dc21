package com.talrotia.library.android.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The change and change-percent text the quote lists show next to a price. */
@RunWith(RobolectricTestRunner.class)
public class StringUtilChangeTest {

    @Test
    public void changePercentRoundsHalfUpAndSignsGains() {
        assertEquals("(+6.24%)", StringUtil.formatChgPer("6.235", 2, true));
        assertEquals("(-0.34%)", StringUtil.formatChgPer(-0.3449, 2, true));
        // no change: no sign
        assertEquals("(0.00%)", StringUtil.formatChgPer("0", 2, true));
        assertEquals("+0.125", StringUtil.formateChg("0.1245", 3, true));
    }

    @Test
    public void placeholdersAndTextShowNothing() {
        assertEquals("", StringUtil.formatChgPer("--", 2, true));
        assertEquals("", StringUtil.formatChgPer("n/a", 2, true));
        assertEquals("", StringUtil.formatRoundNumber(null, 2));
    }

    @Test
    public void wholeValuesBelowTenThousandShowNoUnit() {
        assertEquals("500", StringUtil.formatToKBM(500L, 0));
    }

    @Test
    public void csvLineEndingInSpacesParses() throws Exception {
        assertEquals("a", StringUtil.buildCsvArray("a, ")[0]);
    }
}
