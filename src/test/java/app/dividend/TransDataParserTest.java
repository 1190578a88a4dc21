/*
 * Feeds TransDataParser.format a time header and three comma-separated day rows, one holding a
 * non-numeric field. The header and the bad row are dropped, leaving two days in input order. Each
 * day takes its time from the first field and its turnover from the last.
 */
package app.dividend;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import app.quote.DailyStatistics;

/** The turnover history lines the turnover and money-flow pie screens read. */
@RunWith(RobolectricTestRunner.class)
public class TransDataParserTest {

    @Test
    public void turnoverHistorySkipsLinesThatAreNotADay() {
        List<DailyStatistics> days = TransDataParser.format(Arrays.asList(
                "15/12/2026 16:10:00 HKT",
                "1765756800000,1,2,3,4,5,6,7,8,9,10,100",
                "1765670400000,1,2,x,4,5,6,7,8,9,10,100",
                "1765584000000,2,2,2,2,0,0,0,0,0,0,80"));

        // Two of four lines survive: the header and the "x" row are skipped, not stored as zeros.
        assertEquals(2, days.size());
        assertEquals(1765756800000L, days.get(0).getTime());
        assertEquals(100.0, days.get(0).getTurnOver(), 0);
        assertEquals(80.0, days.get(1).getTurnOver(), 0);
    }
}
