/*
 * A set of installer outcome constants with no fields or methods.
 */
package com.dorrotro.android.client.appsdk;

public enum MFACInstaller$ResultType {
    GENERAL_FAILURE,
    SAMSUNG_STORE_NOT_INSTALLED,
    ALREADY_INSTALLED,
    SETTINGS,
    STORE,
    SNUB;
}
