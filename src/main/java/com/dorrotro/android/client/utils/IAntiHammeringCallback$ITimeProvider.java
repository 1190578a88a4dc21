/*
 * Supplies the current time as a long; the unit is left to implementers.
 */
package com.dorrotro.android.client.utils;

public interface IAntiHammeringCallback$ITimeProvider {
    long getCurrentTime();
}
