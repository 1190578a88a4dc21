package com.dorrotro.android.client.asm.api.uaf.json;

import com.google.gson.annotations.Expose;

/**
 * A UAF protocol or ASM version {major, minor}. Ordered by major, then minor.
 */
public class Version implements Comparable<Version> {

    @Expose
    public short major;

    @Expose
    public short minor;

    public Version() {
    }

    public Version(short major, short minor) {
        this.major = major;
        this.minor = minor;
    }

    /**
     * A version needs a major number of at least 1 and a minor number that is not negative.
     */
    public boolean isValid() {
        return major >= 1 && minor >= 0;
    }

    @Override
    public int compareTo(Version other) {
        if (major != other.major) {
            return Short.compare(major, other.major);
        }
        return Short.compare(minor, other.minor);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Version)) return false;
        Version v = (Version) o;
        return major == v.major && minor == v.minor;
    }

    @Override
    public int hashCode() {
        return major * 31 + minor;
    }

    @Override
    public String toString() {
        return major + "." + minor;
    }
}
