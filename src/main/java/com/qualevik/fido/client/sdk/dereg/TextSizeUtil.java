package com.qualevik.fido.client.sdk.dereg;

/**
 * Whether deregistering a key may also delete the authenticator's enrolment data (when the
 * "com.qualevik.sdk.deleteEnrollmentData" setting allows it).
 */
public enum TextSizeUtil {
    COULD_DELETE,
    KEEP_ENROLLMENT_DATA
}
