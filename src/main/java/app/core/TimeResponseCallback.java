/*
 * Callback that receives an array of time strings, or an error notification.
 */
package app.core;

public interface TimeResponseCallback {
    void handleTime(String[] times);

    void errorResponse();
}
