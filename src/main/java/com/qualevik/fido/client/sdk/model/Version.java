/*
 * Compares UAF versions by their major and minor numbers.
 */
package com.qualevik.fido.client.sdk.model;

/**
 * A UAF protocol version (upv).
 */
public class Version {
    public int major;
    public int minor;

    public Version() {
    }

    public Version(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    public boolean equals(Object other) {
        if (!(other instanceof Version)) {
            return false;
        }
        Version v = (Version) other;
        return v.major == major && v.minor == minor;
    }

    /**
     * Equal versions hash alike; for example, 1.0 gives 31 and 1.1 gives 32.
     */
    public int hashCode() {
        return major * 31 + minor;
    }

    /**
     * Prints major.minor, for example 1.1.
     */
    public String toString() {
        return major + "." + minor;
    }
}
