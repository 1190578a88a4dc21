/*
 * Classifies the runtime as "Emulator", "Debugger" or "Passed". It reads system properties by
 * reflection and checks the app's debuggable flag. The emulator check runs first, so a debuggable
 * build on an emulator reports "Emulator".
 */
package com.qualevik.fido.client.sdk.state;

import android.content.pm.ApplicationInfo;

import com.qualevik.fido.client.sdk.core.context.SdkContext;

public class EnvironmentDetector {
    private enum EnvironmentStatus {
        Emulator,
        Debugger,
        Passed
    }

    public static String getEnvironment() {
        if ( isEmulator() ) {
            return EnvironmentStatus.Emulator.toString();
        }
        if ( isDebuggable() ) {
            return EnvironmentStatus.Debugger.toString();
        }
        return EnvironmentStatus.Passed.toString();
    }

    /**
     * If any property cannot be read, this check reports not-emulator instead of failing. That
     * includes a null result from the reflective call, whose NPE is caught below.
     */
    private static boolean isEmulator() {
        try {
            String hardware = getSystemProperty("ro.hardware");
            boolean goldfish = hardware.contains("goldfish");
            boolean emu = getSystemProperty("ro.kernel.qemu").equals("1");
            boolean sdk = getSystemProperty("ro.product.model").equals("sdk");
            if (emu || goldfish || sdk ) {
                return true;
            }
        } catch (Exception e) {}

        return false;
    }

    private static boolean isDebuggable() {
        return ((SdkContext.getInstance().getContext().getApplicationInfo().flags &
                                ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    /**
     * Loads android.os.SystemProperties by name and invokes its static get(String). The class
     * object is passed as the invoke target, which a static method ignores.
     */
    private static String getSystemProperty(String name) throws Exception {
        Class systemPropertyClazz = Class.forName("android.os.SystemProperties");
        return (String) systemPropertyClazz.getMethod("get",
                new Class[] { String.class }).invoke(systemPropertyClazz, new Object[] { name });
    }
}
