/*
 * Keeps one active user name in a static field that every caller in the process shares.
 */
package com.dorrotro.android.client.appsdk;

public class UserContext {
    public static String activeUser;

    public static String getActiveUser() { return activeUser; }

    public static void setActiveUser(String activeUser) { UserContext.activeUser = activeUser; }
}
