/*
 * Provides a fixed time span: 1000*60*60*24 = 86,400,000 milliseconds per day.
 */
package app.chart.time;

public final class TimeUtils {

    public static long dayMillis(Grouper grouper) {
        return (1000 * 60 * 60 * 24);
    }

}
