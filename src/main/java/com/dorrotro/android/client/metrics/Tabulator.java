/*
 * Collects performance metrics and timers for each thread and turns them into a JSON report. A
 * ThreadLocal gives each thread its own Tabulator, so the two HashMaps are meant to be used from
 * one thread. startTimer opens a timer, and endTimer or updateMetricTime closes it. getReport
 * prints every metric, and clear then drops only the metrics marked to reset.
 */
package com.dorrotro.android.client.metrics;

import com.google.gson.JsonObject;
import com.dorrotro.android.client.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class Tabulator {

    public static final String TAG = Tabulator.class.getSimpleName();

    private static final ThreadLocal<Tabulator> mInstance = new ThreadLocal<>();

    /**
     * Creates the calling thread's instance on first use, so a thread starts with no metrics or
     * timers.
     */
    public static Tabulator getInstance() {
        if (mInstance.get() == null) {
            Logger.i(TAG, "Tabulator instance was null\u2014creating a new one via getInstance().");
            initInstance();
        }
        return mInstance.get();
    }

    /**
     * Replaces this thread's instance, discarding its metrics and any running timers.
     */
    public static Tabulator initInstance() {
        mInstance.set(new Tabulator());
        return mInstance.get();
    }

    public static void setInstance(Tabulator tabulator) {
        mInstance.set(tabulator);
    }

    private final HashMap<String, Metric> mThreadLocalMetrics = new HashMap<>();
    private final Map<String, Long> timersMap = new HashMap<>();

    public void clear() {
        // Iterator.remove allows removal while iterating; metrics touched only by updateMetric
        // keep resetOnReport false and survive, as do running timers.
        Iterator<Map.Entry<String, Metric>> it = mThreadLocalMetrics.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Metric> entry = it.next();
            Metric m = entry.getValue();
            if(m.resetOnReport) {
                it.remove();
            }
        }
    }

    /**
     * Returns -1 for a key with no running timer, including a second call, since the start time is
     * removed here.
     */
    public long endTimer(String key) {
        long deltaMs = -1;
        if (timersMap.containsKey(key)) {
            long startTimeMs = timersMap.remove(key);
            deltaMs = System.currentTimeMillis() - startTimeMs;
        }

        if (deltaMs != -1)
            Logger.i(TAG, String.format(Locale.getDefault(), "%s: %dms", key, deltaMs));
        return deltaMs;
    }

    public JsonObject getReport() {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, Metric> entry: mThreadLocalMetrics.entrySet()) {
            Metric m = entry.getValue();
            // Text metrics have count 0; numeric ones report a truncated average, e.g.
            // updateMetric 10 then 5 gives 15 / 2 = 7.
            if(m.count == 0)
                out.addProperty(entry.getKey(), m.text);
            else
                out.addProperty(entry.getKey(), m.total / m.count);
        }
        Logger.i(TAG, String.format(Locale.getDefault(), "Report: %s", out));
        return out;
    }

    public void setMetricText(String key, String text) {
        Metric m = getMetric(key);
        m.text = text;
        m.count = 0;
        m.resetOnReport = true;
    }

    /**
     * Pins count to 1 while adding, so the report shows a running sum: 30 then 50 reports 80 until
     * clear.
     */
    public void setMetricTotal(String key, long value) {
        Metric m = getMetric(key);
        m.total += value;
        m.count = 1;
        m.resetOnReport = true;
    }

    public void startTimer(String key) {
        // A nested start is ignored, so the first endTimer measures from the outer start and a
        // later endTimer returns -1.
        boolean existed = timersMap.containsKey(key);
        if (!existed)
            timersMap.put(key, System.currentTimeMillis());

        Logger.i(TAG, String.format(Locale.getDefault(), "%s: %s", key, existed ? "skipped (recursion?)" : "..."));
    }

    public void updateMetric(String key, long value) {
        Metric m = getMetric(key);
        m.total += value;
        m.count++;
    }

    public long updateMetricTime(String key) {
        long delta = endTimer(key);
        if (delta != -1)
            setMetricTotal(key, delta);
        return delta;
    }

    private Metric getMetric(String key) {
        Metric m;
        if (mThreadLocalMetrics.containsKey(key))
            m = mThreadLocalMetrics.get(key);
        else {
            m = new Metric();
            mThreadLocalMetrics.put(key, m);
        }
        return m;
    }

    public static class Metric {
        int count; // 0 means the metric holds text; otherwise total / count is reported
        long total;
        String text;
        /**
         * Stays false for metrics built only by updateMetric, so clear keeps them.
         */
        boolean resetOnReport = false;
    }
}
