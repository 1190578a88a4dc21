package com.dorrotro.android.client.utils;

public class TimeProviderManager {
    public static ITimeProvider m_Instance;

    /**
     * ITimeProvider: An interface to get the system time
     */
    public interface ITimeProvider {
        long getCurrentTime();
    }

    //DefaultTimeProvider: provides the system time by default
    public static class DefaultTimeProvider implements ITimeProvider {
        @Override
        public long getCurrentTime() {
            return System.currentTimeMillis();
        }
    }

    /**
     * Falls back to the system clock when no provider is set, including after setInstance(null).
     */
    public static synchronized ITimeProvider getInstance() {
        if (m_Instance == null)
            setInstance(new DefaultTimeProvider());
        return m_Instance;
    }

    /**
     * Replaces the clock returned by every later getInstance call.
     */
    public static void setInstance(ITimeProvider timeProvider) {
        m_Instance = timeProvider;
    }
}
