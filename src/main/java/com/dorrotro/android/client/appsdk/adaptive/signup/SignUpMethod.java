package com.dorrotro.android.client.appsdk.adaptive.signup;

/**
 * The ways a new user can be signed up after the form: a passkey on this device, a security key,
 * an email or SMS one-time code, or a photo ID.
 */
public enum SignUpMethod {
    PASSKEY,
    SECURITY_KEY,
    E_MAIL,
    SMS,
    PHOTO_ID
}
