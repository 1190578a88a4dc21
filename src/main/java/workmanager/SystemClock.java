/*
 * Implements Clock by returning the system wall-clock time in milliseconds.
 */
package workmanager;

public class SystemClock implements Clock {
    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
