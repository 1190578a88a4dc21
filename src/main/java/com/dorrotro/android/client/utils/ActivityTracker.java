/*
 * Hands out increasing integer ids to Activities and keeps one MutableLiveData per id in a static
 * SparseArray shared by the lazily created singleton. The holder is dropped on destroy only when
 * the Activity is finishing, so a recreated Activity keeps its data.
 */
package com.dorrotro.android.client.utils;

import android.app.Activity;
import android.util.SparseArray;

import androidx.lifecycle.MutableLiveData;

public class ActivityTracker {
    /**
     * Starts at 1, so the first id issued is 1, not 0.
     */
    public int nextId = 1;

    public static final SparseArray<MutableLiveData<Object>> liveDataByActivity = new SparseArray<>();
    public static ActivityTracker instance;

    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    public synchronized MutableLiveData<Object> getLiveData(int id) {
        return liveDataByActivity.get(id);
    }

    public synchronized int onCreateActivity() {
        int id = nextId++;
        liveDataByActivity.put(id, new MutableLiveData<>());
        return id;
    }

    public synchronized void onDestroyActivity(int id, Activity activity) {
        if (activity.isFinishing()) {
            liveDataByActivity.remove(id);
        }
    }
}
