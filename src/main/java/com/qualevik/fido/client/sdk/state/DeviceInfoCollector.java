/*
 * Builds a new Bundle on each getBundle call with two strings: "environment" from
 * EnvironmentDetector, and "device", which is "NotPassed" when the rooted check reports true and
 * "Passed" otherwise.
 */
package com.qualevik.fido.client.sdk.state;

import android.os.Bundle;

import com.qualevik.sdk.device.security.SecurityChecks;

public class DeviceInfoCollector implements BundleSource {

    private enum DeviceStatus {
        NotPassed,
        Passed
    }

    private void addDeviceStatus(Bundle authenticatorBundle) {
        DeviceStatus deviceStatus = (SecurityChecks.isRooted() ? DeviceStatus.NotPassed : DeviceStatus.Passed);
        authenticatorBundle.putString("device", deviceStatus.toString());
    }

    @Override
    public Bundle getBundle() {
        Bundle ret = new Bundle();

        // Both checks run again on every call, so the bundle reflects the device at that moment.
        addEnvironment(ret);
        addDeviceStatus(ret);

        return ret;
    }

    private void addEnvironment(Bundle deviceBundle) {
        String env = EnvironmentDetector.getEnvironment();
        deviceBundle.putString("environment", env);
    }

}
