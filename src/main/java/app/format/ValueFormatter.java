/*
 * Declares the formatData entry point the formatters implement. It also provides a default helper
 * that renders an epoch-millisecond value as a yyyyMMdd date string.
 */
package app.format;

import com.talrotia.library.android.util.StringUtil;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Date;

/**
 * Formatter handler that is invoked when a value is available to be converted
 */
public interface ValueFormatter {
    Object formatData(String code, String period, Object object);

    default String parseLongToTime(String value, boolean... isUS) {
        Long longValue ;
        try {
            longValue = Long.parseLong(value);
        } catch (Exception e) {
            // Values that Long.parseLong rejects, such as "1.7E12", are parsed again through
            // BigDecimal. A value with a fractional part still throws here.
            BigDecimal bigDecimal = new BigDecimal(value);
            longValue = Long.parseLong(bigDecimal.toPlainString());
        }
        boolean us = (isUS != null && isUS.length > 0) ? isUS[0] : false;
        Date date = new Date(longValue);
        DateFormat format;
        if (us) {
            format = StringUtil.getSimpleDateFormatUS("yyyyMMdd");
        } else {
            format = StringUtil.getSimpleDateFormat("yyyyMMdd");
        }
        return format.format(date);
    }
}
