package com.dorrotro.android.client.appsdk.adaptive.signup;

/**
 * Why a sign-up step failed; shown with the sign-up form.
 */
public enum SignUpError {
    FULL_NAME_REQUIRED,
    USER_NAME_REQUIRED,
    INVALID_USERNAME,
    EMAIL_ADDRESS_REQUIRED,
    INVALID_EMAIL_ADDRESS,
    PHONE_NUMBER_REQUIRED,
    INVALID_PHONE_NUMBER,
    ACCOUNT_ALREADY_EXISTS,
    CONNECTION_ERROR,
    OTHER
}
