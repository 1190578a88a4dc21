/*
 * Callback with a string-returning handler for a code group and an error hook.
 */
package app.core;

public interface CodeResponseCallback {
    String handleCodes(String codeGroup);

    void errorResponse();
}
